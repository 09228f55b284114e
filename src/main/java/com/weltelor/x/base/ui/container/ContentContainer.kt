/*
 * A frame layout that shows exactly one of three views: a loading view, the inflated child with id
 * container_content, or a warning view. After inflation it adds the loading and warning views as
 * full-size children, looks up the content child and applies the stored status. setStatus and the
 * show methods hide the other two views and bring the visible one to the front. The setup and
 * listener methods pass their arguments straight to the loading or warning view.
 */
package com.weltelor.x.base.ui.container

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.main.recommends.recommend.SuggestFragment

class ContentContainer : FrameLayout {
    private lateinit var loadingView: LoadingView
    private lateinit var warningView: ContainerWarningView
    private lateinit var contentView: View


    /**
     * Starts as LOADING, so a freshly inflated container shows the loading view until told
     * otherwise.
     */
    private var status: ContentStatus = ContentStatus.LOADING

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }


    private fun initViews() {
        // In the layout editor the views are skipped, so the lateinit fields stay unset.
        if (isInEditMode) {
            return
        }
        // Loading is added before warning, so the warning view stacks above it until
        // bringChildToFront reorders them.
        initLoadingView()
        initContentView()
        initWarningView()
        setStatus(status);
    }

    private fun initContentView() {
        contentView = findViewById<View>(R.id.container_content)

    }

    private fun initLoadingView() {
        loadingView = LoadingView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        loadingView.layoutParams = layoutParams
        addView(loadingView)
    }

    private fun initWarningView() {
        warningView = ContainerWarningView(context)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        warningView.layoutParams = layoutParams
        addView(warningView)
    }

    //显示加载中
    fun showLoading() {
        setLoadingVisible(true)
        setContentVisible(false)
        setWarningVisible(false)
    }

    //显示内容
    fun showContent() {
        setLoadingVisible(false)
        setContentVisible(true)
        setWarningVisible(false)
    }

    //显示异常
    fun showWarning() {
        setLoadingVisible(false)
        setContentVisible(false)
        setWarningVisible(true)
    }

    private fun setContentVisible(visible: Boolean) {
        if (visible) {
            // Content that is already visible only gets its alpha reset, so repeated showContent
            // calls do not restart the fade.
            if (contentView.visibility == VISIBLE) {
                contentView.alpha = 1f
            } else {
                contentView.visibility = View.VISIBLE
                // Newly shown content fades from 0 to 1 over 260 ms.
                contentView.alpha = 0f
                contentView.animate().alpha(1f).setDuration(260).start()
            }
            bringChildToFront(contentView)
        } else {
            // Content uses GONE while the two overlay views use INVISIBLE, so hidden content takes
            // no layout space.
            contentView.visibility = View.GONE
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) VISIBLE else INVISIBLE
        if (visible) {
            bringChildToFront(loadingView)
        }
    }

    private fun setWarningVisible(visible: Boolean) {
        warningView.visibility = if (visible) VISIBLE else INVISIBLE
        if (visible) {
            bringChildToFront(warningView)
        }
    }

    fun setStatus(status: ContentStatus) {
        // Each branch sets all three views, so the result does not depend on the previous state.
        this.status = status
        when (status) {
            ContentStatus.LOADING -> showLoading()
            ContentStatus.CONTENT -> showContent()
            ContentStatus.WARNING -> showWarning()
        }
    }

    /**
     * Adds the view on top of the default loading layout rather than replacing it.
     */
    fun setupLoading(view: View) {
        loadingView.setCustomLoadingView(view)
    }

    fun setupWaring(view: View) {
        warningView.setupCustom(view)
    }

    //！！！以下可根据需要扩展，注意，这里没有做空判断，使用的时候要特别注意

    fun onNetworkErrorClick(listener: (View) -> Unit) {
        warningView.setupWaringIsNetwork(listener)
    }

    fun onEmptyClick(listener: (View) -> Unit) {
        warningView.setupWaringIsEmpty(listener)
    }

    fun bindRecommendWarning(
        fragment: SuggestFragment,
        showType: (userCardType: Int) -> Unit,
        refreshSuggest: () -> Unit
    ) {
        warningView.showRecommendEnd(fragment, showType, refreshSuggest)
    }

    fun onPicksEmptyClick(listener: (View) -> Unit) {
        warningView.setupPicksIsEmpty(listener)
    }

    fun onLifeLimitClick(listener: (View) -> Unit) {
        warningView.setupWaringIsMyLifeLimit(listener)
    }


}
