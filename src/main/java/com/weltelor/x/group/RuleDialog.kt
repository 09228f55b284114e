/*
 * Shows the group rules in a full-screen bottom-style dialog with a toggle. When the dialog is
 * dismissed by any route while the toggle is selected, it invokes setNotShowDialog.
 */
package com.weltelor.x.group

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.group_rule_dialog.*

class RuleDialog(act: Activity, private val setNotShowDialog: (() -> Unit)?): LayoutContainer {
    override val containerView: View?
        get() = dialogView
    val activity = act
    private val dialog: AlertDialog
    private var dialogView: View

    init {
        // Inflated without a parent; the view is then handed to the dialog through setView.
        dialogView = LayoutInflater.from(activity).inflate(R.layout.group_rule_dialog, null)
        dialog = AlertDialog.Builder(activity, R.style.FullScreen_BottomDialogStyle)
            .setView(dialogView)
            .create()

        // Taps outside do not close the dialog; closing goes through closeView or a cancel such as
        // the back key.
        dialog.setCanceledOnTouchOutside(false)

        dialog.setOnShowListener {}

        // Reads the toggle at the moment of dismissal, so toggling it off again before closing
        // skips the callback.
        dialog.setOnDismissListener {
            val selected = selectView.isSelected
            if (selected) {
                setNotShowDialog?.invoke()
            }
        }
        setupListeners()
    }

    fun show() {
        dialog.show()
    }

    private fun setupListeners() {
        closeView.setOnClickListener { dialog.dismiss() }
        selectView.setOnClickListener {
            selectView.isSelected = !selectView.isSelected
        }
    }
}
