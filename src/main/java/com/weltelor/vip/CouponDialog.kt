/*
 * Shows a non-cancelable coupon dialog that fills in its texts from a CouponInfo, counts down to
 * the coupon's expiry and plays a delayed scale-in animation. When the dialog is shown, the
 * animation starts, the countdown starts and page tracking begins. On dismiss the timer is
 * cancelled and page tracking ends. The confirm button opens a follow-up dialog chosen by
 * couponType. The first tap on close asks for confirmation in a second dialog, and giveUpShown
 * lets later taps close the coupon dialog directly. Every button sends a tracking event tagged
 * with is_see_coupon.
 */
package com.weltelor.vip

import android.animation.Animator
import android.animation.AnimatorSet
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.animation.OvershootInterpolator
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.TimeUtils
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.payment.data.CouponInfo
import com.weltelor.x.statistics.EventTracker
import com.garvolia.common.android.animation.AnimationHelper
import kotlinx.android.extensions.LayoutContainer
import org.json.JSONObject

class CouponDialog(
    private val activity: BaseActivity,
    private val couponInfo: CouponInfo
) : LayoutContainer {

    companion object {
        const val PAGE_NAME = "CouponDialog"
        const val SEE_COUPON_PAGE_ID = "p_see_coupon"
    }

    /**
     * Inflated without a parent because the AlertDialog owns the view through setView.
     */
    private var dialogView = LayoutInflater.from(activity).inflate(R.layout.coupon_dialog, null)
    var dialog: AlertDialog

    private var countDownTimer: CountDownTimer? = null

    init {
        // The dialog has to exist before bindViews runs, because bindViews attaches the show and
        // dismiss listeners to it.
        dialog = AlertDialog.Builder(activity, R.style.BlackDialog)
                .setView(dialogView)
                .create()
                .apply {
                    setCanceledOnTouchOutside(false)
                    // Back presses and outside touches are ignored, so the dialog closes only
                    // through its own buttons.
                    setCancelable(false)
                    window?.setBackgroundDrawableResource(R.color.transparent)
                }
        bindViews()

    }

    /**
     * LayoutContainer uses this view to resolve synthetic view references.
     */
    override val containerView: View?
        get() = dialogView

    fun show() {
        dialog.show()
    }

    private fun bindViews() {
        val pageHelper = EventTracker.createPageHelper(SEE_COUPON_PAGE_ID, PAGE_NAME)
        pageHelper.setPageExtras(JSONObject().apply {
            // The extras mark a coupon as is_see_coupon=1 only when couponType is 1. Every other
            // type is reported as 0.
            put("is_see_coupon", if (couponInfo.couponType == 1) 1 else 0)
            put("tooltips_trigger_mode", "active")
        })
        dialog.setOnShowListener {
            playEntranceAnimation()
            startCountDown()
            EventTracker.startPage(pageHelper)

        }
        // Cancelling here stops onTick from updating digit views after the dialog is gone.
        dialog.setOnDismissListener {
            countDownTimer?.cancel()
            EventTracker.endPage(pageHelper)
        }

        // Turns a literal backslash-n in the name into a real line break.
        dialogView.findViewById<TextView>(R.id.textTitle).text = couponInfo.name?.replace("\\n", "\n")
        // A null amount becomes an empty string, so only the suffix is displayed.
        dialogView.findViewById<TextView>(R.id.textPrice).text = (couponInfo.amount ?: "")?.toString() + "元"
        dialogView.findViewById<TextView>(R.id.textDes).text = ((couponInfo.validityPeriod
            ?: "")?.toString() + "小时内可使用该优惠")

        dialogView.findViewById<TextView>(R.id.confirmButton).setOnClickListener {
            // Types other than 0 and 1 open nothing and send no event, but the dialog is still
            // dismissed.
            when (couponInfo.couponType) {
                0 -> {
                    VipPurchaseDialog(activity, 0).show()
                    EventTracker.sendModuleClick(
                        SEE_COUPON_PAGE_ID, SEE_COUPON_PAGE_ID,
                        hashMapOf("is_see_coupon" to 0)
                    )
                }
                1 -> {
                    SeeDialog(activity, 0, true).show()
                    EventTracker.sendModuleClick(
                        SEE_COUPON_PAGE_ID, SEE_COUPON_PAGE_ID,
                        hashMapOf("is_see_coupon" to 1)
                    )
                }
            }

            dialog.dismiss()
        }

        dialogView.findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            // Runs before the event is sent. The same close event is tracked whether this tap
            // opens the confirmation or dismisses the coupon dialog.
            if (giveUpShown) dialog.dismiss() else showGiveUpDialog()
            when (couponInfo.couponType) {
                0 -> {
                    EventTracker.sendModuleClick(
                        SEE_COUPON_PAGE_ID,
                        "e_see_coupon_close_button",
                        hashMapOf("is_see_coupon" to 0)
                    )
                }
                1 -> {
                    EventTracker.sendModuleClick(
                        SEE_COUPON_PAGE_ID,
                        "e_see_coupon_close_button",
                        hashMapOf("is_see_coupon" to 1)
                    )
                }
            }
        }

    }

    // Once the give-up confirmation has been shown, the next close dismisses directly.
    private var giveUpShown = false

    private fun showGiveUpDialog() {
        val pageId = "p_coupon_giveup"
        val pageHelper = EventTracker.createPageHelper(pageId, "alertDialogPageId")
        pageHelper.setPageExtras(JSONObject().apply {
            put("is_see_coupon", if (couponInfo.couponType == 1) 1 else 0)
            put("tooltips_trigger_mode", "active")
        })
        // This local dialog shadows the property, so the negative button needs this@CouponDialog
        // to reach the coupon dialog. Both buttons close the confirmation. Only the negative
        // button also dismisses the coupon dialog, and that in turn triggers its dismiss listener.
        val dialog = AlertDialog.Builder(activity, R.style.BlackAlertDialog)
            .setMessage("确定放弃资格吗？")
            .setCancelable(false)
            .setPositiveButton("再看看", DialogInterface.OnClickListener { dialog, which ->
                when (couponInfo.couponType) {
                    0 -> {
                        EventTracker.sendModuleClick(pageId, "e_continue_button", hashMapOf("is_see_coupon" to 0))
                    }
                    1 -> {
                        EventTracker.sendModuleClick(pageId, "e_continue_button", hashMapOf("is_see_coupon" to 1))
                    }
                }
            })
            .setNegativeButton("残忍放弃", DialogInterface.OnClickListener { dialog, which ->
                this@CouponDialog.dialog.dismiss()
                when (couponInfo.couponType) {
                    0 -> {
                        EventTracker.sendModuleClick(pageId, "e_giveup_button", hashMapOf("is_see_coupon" to 0))
                    }
                    1 -> {
                        EventTracker.sendModuleClick(pageId, "e_giveup_button", hashMapOf("is_see_coupon" to 1))
                    }
                }
            })
            .create().apply {
                setCanceledOnTouchOutside(false)
                setOnShowListener {
                    EventTracker.startPage(pageHelper)
                }
                setOnDismissListener {
                    EventTracker.endPage(pageHelper)
                }
            }
        dialog.show()
        // Set as soon as the confirmation opens. If the user picks the positive button, the next
        // close tap skips straight to dismissal.
        giveUpShown = true
    }

    private fun startCountDown() {
        // With no expireTime no timer is created, so the digit views keep whatever text they
        // already had.
        if (couponInfo.expireTime != null) {
            val diff = TimeHelper.millisBetween(TimeUtils.now(), couponInfo.expireTime!!)
            // Ticks once per second until the remaining milliseconds from now to expireTime run
            // out. onFinish does nothing.
            countDownTimer = object : CountDownTimer(diff, 1000) {
                override fun onFinish() {
                }

                override fun onTick(time: Long) {
                    // For example, time = 3,725,000 ms gives h = 1, min = 2 and sec = 5, which is
                    // shown as the digits 0 1 : 0 2 : 0 5. Hours are not reduced modulo 24, so h1
                    // can be 10 or more.
                    var h = time / 3600000
                    var min = time / (1000 * 60) % 60
                    var sec = time / 1000 % 60

                    var h1 = h / 10
                    var h2 = h % 10
                    var min1 = min / 10
                    var min2 = min % 10
                    var sec1 = sec / 10
                    var sec2 = sec % 10

                    dialogView.findViewById<TextView>(R.id.textHour1).text = "" + h1
                    dialogView.findViewById<TextView>(R.id.textHour2).text = "" + h2
                    dialogView.findViewById<TextView>(R.id.textMinute1).text = "" + min1
                    dialogView.findViewById<TextView>(R.id.textMinute2).text = "" + min2
                    dialogView.findViewById<TextView>(R.id.textSecond1).text = "" + sec1
                    dialogView.findViewById<TextView>(R.id.textSecond2).text = "" + sec2
                }

            }
            countDownTimer?.start()
        }
    }


    private fun playEntranceAnimation() {
        // Moving the pivot to the bottom center makes the box grow upward and outward from its
        // bottom edge. This runs from the show listener, so the width and height come from the
        // view at that moment.
        dialogView.findViewById<LinearLayout>(R.id.animatorBg).pivotX =
            dialogView.findViewById<LinearLayout>(R.id.animatorBg).width / 2f
        dialogView.findViewById<LinearLayout>(R.id.animatorBg).pivotY =
            dialogView.findViewById<LinearLayout>(R.id.animatorBg).height.toFloat()

        // Each axis scales from 0.5 to 1 over 400 ms, and the overshoot tension of 3 briefly
        // carries it past full size.
        val xAnim = AnimationHelper.scaleAnimator(
            dialogView.findViewById<LinearLayout>(R.id.animatorBg),
            "ScaleX",
            0L,
            400L,
            OvershootInterpolator(3f),
            floatArrayOf(0.5f, 1f)
        )

        val yAnim = AnimationHelper.scaleAnimator(
            dialogView.findViewById<LinearLayout>(R.id.animatorBg),
            "ScaleY",
            0L,
            400L,
            OvershootInterpolator(3f),
            floatArrayOf(0.5f, 1f)
        )

        AnimationHelper.playTogether(xAnim, yAnim).also {
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {
                }

                override fun onAnimationCancel(animator: Animator) {
                }

                override fun onAnimationStart(animator: Animator) {
                    // Makes the background visible only once the scale actually begins, after the
                    // delay set below.
                    dialogView.findViewById<LinearLayout>(R.id.animatorBg)?.apply {
                        visibility = View.VISIBLE
                    }
                }
            })
        }.let { animator ->
            AnimatorSet().also {
                // Builder.after(400) delays the combined scale animation, so it starts 400 ms
                // after the dialog is shown.
                it.play(animator).after(400)
            }.also {
                it.start()
            }
        }

    }

}
