/*
 * Shows a one-time bubble guide that highlights the given view, using a tip layout, click listener
 * and change callback that the fragment supplies. Invoking the object as a function and calling
 * showTips run the same steps. The guide appears only when the flower button is not gone, the view
 * has a parent, the fragment is lazily visible and the view model reports not verified.
 */
package com.weltelor.x.main.recommends.recommend

import android.app.Activity
import android.view.Gravity
import android.view.View
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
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

    fun showTips() {
        if ((fragment.findCachedView(R.id.sendFlowerButton) as SendFlowerAnimatorButton).visibility == View.GONE) {
            return
        }
        // A null view also returns here, which is why view is used without a null check further
        // down.
        if (view?.parent == null) {
            return
        }
        if (!fragment.isLazyVisible) {
            return
        }
        if (!fragment.viewModel.isNotVerified()) {
            return
        }
        // Bubble guide anchored to the view, shown at most once under its label
        val highlightOptions = HighlightOptions.Builder().setOnClickListener(fragment.BubbleClickListener()).build()
        highlightOptions.relativeGuide = fragment.FlowerTipBinder(R.layout.recomment_flower_tips, Gravity.TOP, 0)
        // The returned controller is stored on the fragment; the cast throws unless the view's
        // context is an Activity.
        fragment.guide = NewbieGuide.with(view.context as Activity)
                .setLabel("zheshiyigexiaohuahuadeqipaotishi")
                .setShowCounts(1)
                .addGuidePage(GuidePage.newInstance()
                        .setEverywhereCancelable(true)
                        .addHighLight(view, highlightOptions)
                        .setBackgroundColor(BaseApplication.me.resources.getColor(R.color.transparent_vip_tip)))
                .setOnGuideChangedListener(fragment.FlowerTipCallback())
                .show()
    }
}
