/*
 * Shows a gift-box dialog that cannot be cancelled and whose background flashes between two images
 * on a repeating timer. Tapping anywhere on the view dismisses it and opens a CouponDialog for the
 * same coupon. The timer starts when the object is built and is disposed when the dialog is
 * dismissed.
 */
package com.weltelor.vip

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.payment.data.CouponInfo
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer

class GiftBoxDialog(private val activity: BaseActivity, private val couponInfo: CouponInfo) : LayoutContainer {
    private val dialogView = LayoutInflater.from(activity).inflate(R.layout.gift_box_dialog, null)
    /**
     * Starts at 1, so the first tick raises it to 2 and shows the second background. The image
     * then alternates on every tick.
     */
    private var tickCount = 1
    var dialog: AlertDialog = AlertDialog.Builder(activity, R.style.BlackDialog)
            .setView(dialogView)
            .create()


    private var timerDisposable: Disposable? = null


    override val containerView: View?
        get() = dialogView

    init {
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.setCancelable(false)
        setUpListeners()
    }

    fun show() {
        dialog.show()
    }

    private fun setUpListeners() {
        // Alternates between the two gift box backgrounds
        timerDisposable = RxUtils.runEvery(300) {
            // Each tick posts the image swap through RxUtils.runNow. That disposable is registered
            // with the activity, so it is cleared along with the activity's own disposables.
            activity.addDisposable(RxUtils.runNow {
                tickCount++
                if (tickCount % 2 == 0) {
                    dialogView.findViewById<ImageView>(R.id.background).setImageResource(R.drawable.gift_box_background2)
                } else {
                    dialogView.findViewById<ImageView>(R.id.background).setImageResource(R.drawable.gift_box_background1)
                }
            })
        }

        // The timer starts at construction rather than at show, and this listener is the only
        // place that stops it. Because the dialog cannot be cancelled, tapping the view is the
        // shown way to get here.
        dialog.setOnDismissListener {
            timerDisposable?.dispose()
        }
        dialogView.setOnClickListener {
            dialog.dismiss()
            CouponDialog(activity, couponInfo).show()
        }
    }
}
