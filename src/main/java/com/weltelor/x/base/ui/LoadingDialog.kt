/*
 * Shows a fixed-size centered progress dialog inflated from a layout, with at most one open per
 * instance: show replaces any earlier dialog and dismiss clears the reference.
 */
package com.weltelor.x.base.ui

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import com.weltelor.x.base.ui.loading.DimensionUtils

class LoadingDialog(val context: Context) {
    private var dialog: AlertDialog? = null

    fun show(cancelOnTouchOutside: Boolean = false, cancelable: Boolean = true) {
        // Dismissing first means repeated show calls never stack dialogs.
        dismiss()
        val builder = AlertDialog.Builder(context, R.style.TranslucentDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.common_view_progress, null)
        builder.setView(contentView)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside)
        dialog.setCancelable(cancelable)
        dialog.show()

        // The size is set after show(), overriding the layout's size with 220 by 200 dp converted
        // to pixels for this device.
        val window = dialog.window
        window?.let {
            val attributes = it.attributes
            attributes.width = DimensionUtils.dpToPx(dialog.context, 220f).toInt()
            attributes.height = DimensionUtils.dpToPx(dialog.context, 200f).toInt()
            it.setGravity(Gravity.CENTER)
            it.attributes = attributes
        }
        this.dialog = dialog
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
