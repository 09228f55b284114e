package com.weltelor.x.main.recommends.recommend

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.weltelor.app.R
import com.weltelor.x.main.view.SendFlowerAnimatorButton
import com.garvolia.common.android.animation.BaseApplication

/**
 * Class FlowerTipsAction. <br/>
 */
class FlowerTipsAction(private val fragment: SuggestFragment, private val view: View?) : () -> Unit {

    override fun invoke() {
        showTips()
    }

    /**
     * Each check returns silently, so the tip appears only when the flower button is shown, the
     * view is attached, the fragment is lazily visible and the user is not verified.
     */
    fun showTips() {
        // The cached view must exist and be a SendFlowerAnimatorButton, or this cast throws.
        if ((fragment.findCachedViewById(R.id.sendFlowerButton) as SendFlowerAnimatorButton).visibility == View.GONE) {
            return
        }
        // This also stops a null view, which lets view be used below without null checks.
        if (view?.parent == null) {
            return
        }
        if (!fragment.isLazyVisible()) {
            return
        }
        if (!fragment.viewModel.isNotVerified()) {
            return
        }
        // Bubble guide anchored to the view, shown at most once under its label
        val viewListener = com.b.a.a.d.c_2.a_2().a(BubbleClickListener(this)).a()
        viewListener.b = FlowerTipBinder(this, R.layout.recomment_flower_tips, Gravity.TOP, 0)
        fragment.guide = com.b.a.a.b_2.a(view.context as Activity)
                .a("zheshiyigexiaohuahuadeqipaotishi")
                .a(1)
                .a(com.b.a.a.d.a_2.a()
                        .a(true)
                        .a(view, viewListener)
                        .a(BaseApplication.me.resources.getColor(R.color.transparent_vip_tip)))
                .a(FlowerTipCallback(this))
                .b()
    }
}
