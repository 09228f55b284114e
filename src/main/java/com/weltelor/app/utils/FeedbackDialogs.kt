/*
 * Shows the feedback layout as a bottom-anchored dialog in one of three ways: an AlertDialog, a
 * material BottomSheetDialog, or a plain Dialog. The AlertDialog and plain Dialog paths set bottom
 * gravity, a transparent background and full-width, wrap-height window attributes themselves.
 * setupBottomDialog applies the same styling plus a window animation to an AlertDialog the caller
 * has already built. No state is shared, and each show method creates its own dialog.
 */
package com.weltelor.app.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltelor.app.R
import kotlin.jvm.JvmStatic

object FeedbackDialogs {
    @JvmStatic
    fun setupBottomDialog(alertDialog: AlertDialog) {
        // Zero decor padding lets the transparent-backed content span the full screen width.
        alertDialog.window?.decorView?.setPadding(0, 0, 0, 0)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog.window?.setGravity(Gravity.BOTTOM)

        // The attributes are assigned back to the window so the new size is applied.
        val attributes = alertDialog.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        alertDialog.window?.attributes = attributes

        // Of the methods here, only this one sets an enter/exit animation.
        alertDialog.window?.setWindowAnimations(R.style.bottom_in_and_out)
    }

    fun showFeedbackAlertDialog(activity: Activity) {
        // The null parent means the root's layout params are dropped, which is why the size is set
        // on the window.
        val view = LayoutInflater.from(activity).inflate(R.layout.dating_dialog_feedback_layout, null)
        val alertDialog = AlertDialog.Builder(activity)
            .setView(view)
            .setCancelable(true)
            .create()

        alertDialog.window?.setGravity(Gravity.BOTTOM)
        alertDialog.window?.decorView?.setPadding(0, 0, 0, 0)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val attributes = alertDialog.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        alertDialog.window?.attributes = attributes
        alertDialog.show()
    }

    fun showFeedbackBottomSheet(activity: Activity) {
        // The bottom sheet handles its own anchoring, so no window adjustments are made.
        val bottomSheetDialog = BottomSheetDialog(activity)
        bottomSheetDialog.setContentView(R.layout.dating_dialog_feedback_layout)
        bottomSheetDialog.show()
    }

    fun showFeedbackPlainDialog(activity: Activity) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dating_dialog_feedback_layout, null)
        val dialog = Dialog(activity)
        dialog.setContentView(view)

        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val attributes = dialog.window?.attributes
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = attributes
        dialog.show()
    }
}
