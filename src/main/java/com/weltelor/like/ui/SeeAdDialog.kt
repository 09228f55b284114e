/*
 * Builds a modal dialog from see_ad_dialog that touches outside cannot cancel. Showing it starts a
 * statistics page marked as passively triggered. Its title, subtext and image follow the
 * received-like count LiveData. Close only dismisses. Confirm dismisses, opens SeeDialog and logs
 * a click.
 */
package com.weltelor.like.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.vip.SeeDialog
import com.garvolia.common.android.util2.TextHelper
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import kotlinx.android.extensions.LayoutContainer
import org.json.JSONObject

//看到广告弹窗
class SeeAdDialog(val activity: BaseActivity) : View.OnClickListener, LayoutContainer {
    companion object {
        const val TAG = "SeeAdDialog"
    }
    /**
     * Inflated without a parent. It also serves as containerView for LayoutContainer lookups.
     */
    private val dialogView = LayoutInflater.from(activity).inflate(R.layout.see_ad_dialog, null)
    var dialog: AlertDialog = AlertDialog.Builder(activity).setView(dialogView).create().apply {
        setCanceledOnTouchOutside(false)
    }

    init {
        initViews()
        // pageId is a getter, so reading it here, before its declaration, still yields its value
        // rather than null.
        val pageHelper: StatisticsPageHelper = EventTracker.createPageHelper(pageId, TAG)
        pageHelper.pageExtras = JSONObject().apply {
            put("tooltips_trigger_mode", "passive")
        }
        // The page is started on each show, not at construction.
        dialog.setOnShowListener {
            EventTracker.startPage(pageHelper)
        }
    }

    fun show() {
        dialog.show()
    }

    private fun initViews() {
        dialogView.findViewById<ImageView>(R.id.close).setOnClickListener(this)
        dialogView.findViewById<TextView>(R.id.seeAdDialogConfirm).setOnClickListener(this)

        val user = UserRepository.getCurrentUser()
        // The observer is tied to the activity's lifecycle and ends when the activity is
        // destroyed. Each instance adds its own observer.
        RelationshipRepository.getReceivedLikeCountLive().observe(LifecycleOwner { activity.lifecycle }, Observer {
            dialogView.findViewById<TextView>(R.id.seeAdDialogTitle).text =
                    TextHelper.getFormattedString(R.string.see_ad_dialog_title, RelationshipRepository.formatLikeCount(it))
            // Counts of 1 or less use the bare pronoun. Higher counts append the plural
            // suffix "们".
            if (it <= 1) dialogView.findViewById<TextView>(R.id.seeAdDialogSubText).text =
                    TextHelper.getFormattedString(R.string.see_ad_dialog_sub_text, UserUtils.peerPronoun(user), UserUtils.peerPronoun(user))
            else dialogView.findViewById<TextView>(R.id.seeAdDialogSubText).text =
                TextHelper.getFormattedString(R.string.see_ad_dialog_sub_text, UserUtils.peerPronoun(user) + "们", UserUtils.peerPronoun(user) + "们")

            // The image follows the same threshold: a count of 0 or 1 uses image_1, and 3 uses
            // image_3.
            if (it <= 1) dialogView.findViewById<ImageView>(R.id.seeAdDialogImage).setImageResource(R.drawable.see_ad_dialog_image_1)
            else dialogView.findViewById<ImageView>(R.id.seeAdDialogImage).setImageResource(R.drawable.see_ad_dialog_image_3)
        })
    }

    override fun onClick(v: View?) {
        // v!! throws if a click arrives with a null view.
        when (v!!.id) {
            R.id.close -> {
                dialog.dismiss()
            }

            R.id.seeAdDialogConfirm -> {
                // The dialog is dismissed before SeeDialog is shown, and the click is logged after
                // that.
                dialog.dismiss()
                SeeDialog(activity, 1).show()
                EventTracker.sendModuleClick(pageId, "e_see_popup_button")
            }
        }
    }

    val pageId: String
        get() = "p_see_popup"

    override val containerView: View?
        get() = dialogView
}
