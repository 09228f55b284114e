/*
 * Wraps an AlertDialog built from its own layout, which shows another user through an animated
 * view and offers close, cancel and confirm actions. Construction inflates the view, creates the
 * dialog and the statistics page helper, and then wires the listeners. The show and dismiss
 * listeners bracket both the tracked page and the view's animation, so every way of closing ends
 * both. Cancel and confirm run their optional callbacks only after dismissing.
 */
package com.weltelor.vip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.vip.animatorView.VipChatInterceptAnimatorView
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import kotlinx.android.extensions.LayoutContainer
import org.json.JSONObject

class VipChatInterceptDialog(
    activity: XAct,
    private val otherUser: User,
    private val confirmCallback: (() -> Unit)? = null,
    private val cancelCallback: (() -> Unit)? = null,
) : LayoutContainer {
    companion object {
        const val TAG = "VipChatInterceptDialog"
        const val DONT_GO_PAGE = "p_send_message_dont_go"
    }
    private val dialogView: View = LayoutInflater.from(activity)
        .inflate(R.layout.vip_chat_intercept_dialog, null)
    /**
     * Touches outside do not close the dialog, and the window background is replaced with the
     * transparent color.
     */
    var dialog: AlertDialog = AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
        .setView(dialogView)
        .create().apply {
            setCanceledOnTouchOutside(false)
            window?.setBackgroundDrawableResource(R.color.transparent)
        }
    /**
     * Page extras attached to the helper record the trigger mode as passive.
     */
    private val pageHelper: StatisticsPageHelper =
        EventTracker.createPageHelper(DONT_GO_PAGE, TAG).also {
            val json = JSONObject()
            json.put("tooltips_trigger_mode", "passive")
            it.setPageExtras(json)
        }

    /**
     * Sits after the properties because Kotlin runs initializers in declaration order; placed
     * earlier, setupListeners would find dialog and pageHelper not yet set.
     */
    init {
        setupListeners()
    }

    override val containerView: View?
        get() = dialogView

    fun show() {
        dialog.show()
    }

    private fun setupListeners() {
        dialog.setOnShowListener {
            EventTracker.startPage(pageHelper)
            dialogView.findViewById<VipChatInterceptAnimatorView>(R.id.vipChatInterceptAnimatorView)
                .bindUser(otherUser)
        }
        dialog.setOnDismissListener {
            EventTracker.endPage(pageHelper)
            dialogView.findViewById<VipChatInterceptAnimatorView>(R.id.vipChatInterceptAnimatorView)
                .stopAnimation()
        }
        // Close only dismisses, so neither callback runs.
        dialogView.findViewById<ImageView>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dialog.dismiss()
            cancelCallback?.invoke()
        }
        dialogView.findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // The buy event is sent before dismissal, so it is reported ahead of the end-page call
            // in the dismiss listener.
            EventTracker.sendModuleView(DONT_GO_PAGE, "e_send_message_dont_go_buy")
            dialog.dismiss()
            confirmCallback?.invoke()
        }
    }
}
