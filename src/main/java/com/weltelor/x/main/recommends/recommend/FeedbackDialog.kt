/*
 * Builds a full-width feedback dialog pinned to the bottom of the screen, in which the user picks
 * up to three of six reason chips and then submits. Creating the object inflates the layout, sets
 * up the window, fills texts from config and attaches listeners; `show()` must then be called to
 * display the dialog and log an impression. Each chip tap runs `toggleReason` and then
 * `updateConfirmState`. Confirm shows a toast, dismisses the dialog and posts on the
 * `UPDATE_WARNING_VIEW_TEXT` bus channel.
 */
package com.weltelor.x.main.recommends.recommend

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.dating.data.RecommendConfig
import kotlinx.android.extensions.LayoutContainer
import widget.VText

class FeedbackDialog(private val activity: BaseActivity) : LayoutContainer {

    override val containerView: View?
        get() = dialogView

    /**
     * The view is inflated without a parent. `containerView` returns it, so synthetic view lookups
     * through `LayoutContainer` resolve against this layout.
     */
    private var dialogView: View = LayoutInflater.from(activity).inflate(R.layout.suggest_dialog_feedback_layout, null)

    var dialog: AlertDialog = AlertDialog.Builder(activity).setView(dialogView).create().apply {
        setCanceledOnTouchOutside(true)
        window?.setGravity(Gravity.BOTTOM)
        // Clearing the decor padding, together with the `MATCH_PARENT` width below, lets the
        // content reach both screen edges.
        window?.decorView?.setPadding(0, 0, 0, 0)
        // A transparent window background lets the layout's own drawable, such as any rounded
        // corners, show through.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The changed attributes are assigned back to the window so they take effect.
        window?.attributes = lp
    }

    /**
     * This init block is declared after both properties, so `dialogView` and `dialog` already
     * exist when `setupViews` runs.
     */
    init {
        setupViews()
    }

    fun show() {
        dialog.show()
        EventTracker.sendModuleView(
            "p_recommend_end_view",
            "e_recommend_feedback_popup"
        )
    }

    private fun setupViews() {
        val r1 = dialogView.findViewById<VText>(R.id.reason1)
        val r2 = dialogView.findViewById<VText>(R.id.reason2)
        val r3 = dialogView.findViewById<VText>(R.id.reason3)
        val r4 = dialogView.findViewById<VText>(R.id.reason4)
        val r5 = dialogView.findViewById<VText>(R.id.reason5)
        val r6 = dialogView.findViewById<VText>(R.id.reason6)
        // The order of this array sets the index sent to tracking: 0 for `reason1` up to 5 for
        // `reason6`.
        val reasons = arrayOf(r1, r2, r3, r4, r5, r6)

        // Runs before the listeners are attached, so config texts replace the layout defaults.
        bindFeedbackOptions(reasons)

        // Confirm starts disabled because no reason is selected yet.
        dialogView.findViewById<VText>(R.id.confirm).isEnabled = false
        dialogView.findViewById<VText>(R.id.confirm).background = activity.resources.getDrawable(R.drawable.rect_rounded_confirm_disable)

        for (index in reasons.indices) {
            reasons[index].setOnClickListener {
                // The toggle must come first so that `updateConfirmState` counts the new
                // selection.
                toggleReason(reasons[index], reasons, activity)
                updateConfirmState(
                    dialogView.findViewById<VText>(R.id.confirm),
                    reasons,
                    activity
                )
                // After the toggle, the tapped chip is enabled if it is now selected or if fewer
                // than three chips are selected. A click is logged only in those cases.
                if (reasons[index].isEnabled) {
                    EventTracker.sendModuleClick(
                        "p_recommend_end_view",
                        "e_recommend_feedback_item",
                        hashMapOf("recommend_feedback_item" to index)
                    )
                }
            }
        }

        dialogView.findViewById<VText>(R.id.confirm).setOnClickListener {
            ToastUtil.showShortToast("感谢你的反馈")
            dialog.dismiss()
            LiveEventBus.get("UPDATE_WARNING_VIEW_TEXT", Unit::class.java).post(Unit)
            EventTracker.sendModuleClick(
                "p_recommend_end_view",
                "e_recommend_feedback_submit_button"
            )
        }

        dialogView.findViewById<ImageView>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Joins the texts of the selected chips with full-width semicolons and trims the trailing one.
     * For example, A and B selected give "A；B". With no chip selected it returns an empty string.
     */
    private fun getSelectedReasons(reasons: Array<VText>): String {
        val sb = StringBuilder()
        for (r in reasons) {
            if (r.isSelected) {
                sb.append("${r.text.toString()}；")
            }
        }
        return if (sb.isNotEmpty()) {
            sb.substring(0, sb.length - 1)
        } else {
            ""
        }
    }

    // The confirm button is only enabled while at least one reason is selected.
    private fun updateConfirmState(view: View, reasons: Array<VText>, context: Context) {
        var selectedCount = 0
        for (r in reasons) {
            if (r.isSelected) {
                selectedCount++
            }
        }
        if (selectedCount == 0) {
            view.isEnabled = false
            view.background = context.resources.getDrawable(R.drawable.rect_rounded_confirm_disable)
        } else {
            view.isEnabled = true
            view.background = context.resources.getDrawable(R.drawable.rect_rounded_confirm)
        }
    }

    // At most three reasons can be selected; once the limit is reached the others are greyed out.
    private fun toggleReason(view: TextView, reasons: Array<VText>, context: Context) {
        // The count is taken before toggling so that a fourth selection can be refused.
        var selectedBefore = 0
        for (r in reasons) {
            if (r.isSelected) {
                selectedBefore++
            }
        }
        // With three chips selected, tapping an unselected chip changes nothing. Tapping a
        // selected chip still deselects it.
        if (selectedBefore >= 3 && !view.isSelected) {
            return
        }
        view.isSelected = !view.isSelected
        var selectedAfter = 0
        for (r in reasons) {
            if (r.isSelected) {
                selectedAfter++
            }
        }
        // Restyles every chip. Selected chips are red and enabled. At the cap, the unselected
        // chips are greyed out and disabled; otherwise they get the normal style. For example,
        // choosing a third chip disables the other three, and deselecting one of the three
        // re-enables them.
        for (r in reasons) {
            if (r.isSelected) {
                r.isEnabled = true
                r.background = context.resources.getDrawable(R.drawable.rect_rounded_picktime_selected)
                r.setTextColor(context.resources.getColor(R.color.text_color_red))
            } else if (selectedAfter >= 3) {
                r.isEnabled = false
                r.background = context.resources.getDrawable(R.drawable.rect_rounded_picktime_gray)
                r.setTextColor(context.resources.getColor(R.color.alone_idcard_no_verity))
            } else {
                r.isEnabled = true
                r.background = context.resources.getDrawable(R.drawable.rect_rounded_picktime)
                r.setTextColor(context.resources.getColor(R.color.text_color_title))
            }
        }
    }

    // Fills the reason texts and the title from the remote recommend config, if provided.
    private fun bindFeedbackOptions(reasons: Array<VText>) {
        val config: RecommendConfig? = ConfigRepository.getInstance().getRecommendConfig()
        val feedbacks = config?.recommendFeedbacks
        // The config texts are applied only when there are exactly as many as there are chips,
        // six. Otherwise the layout texts stay.
        if (feedbacks != null && feedbacks.size == reasons.size) {
            for (i in 0 until feedbacks.size) {
                reasons[i].text = feedbacks[i]
            }
        }
        val questionConfig: RecommendConfig? = ConfigRepository.getInstance().getRecommendConfig()
        val question: CharSequence? = questionConfig?.recommendQuestion
        // The title is replaced only by a question that is neither null nor empty.
        if (!question.isNullOrEmpty()) {
            dialogView.findViewById<VText>(R.id.titleText).text = question
        }
    }

}
