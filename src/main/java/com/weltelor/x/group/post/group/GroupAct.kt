/*
 * Shows one group's home page: a collapsing header with the group's icon, name and description
 * above a tab pager that holds one post list per tag. onCreate puts the Group from the launching
 * intent into the shared GroupPostViewModel, binds the header and toolbar, then registers a tags
 * observer before asking the view model to load tags. When tags arrive, setupTabs builds the pager
 * and selects the first tag. An app-bar offset listener tracks a three-value scroll state and
 * switches the toolbar between a transparent style and a white one. finish posts the group on an
 * event bus before closing.
 */
package com.weltelor.x.group.post.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable
import com.weltelor.app.R
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.expandTouchArea
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.base.pager.SimpleFragmentPagerAdapter
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.data.GroupTags
import com.weltelor.x.group.post.group.postlist.GroupPostFragment
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.view.CreatePostView
import com.weltelor.x.view.ScaleTabLayout
import com.tantanx.camear.utils.ScreenUtils

class GroupAct : BaseActivity() {

    /**
     * EXPANDED means the offset is 0, COLLAPSED means the offset has reached the bar's full scroll
     * range, and IDLE covers every position between them.
     */
    enum class ScrollState { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starting as IDLE means the first offset callback, which reports 0 (EXPANDED), still applies
     * the transparent style once.
     */
    private var scrollState = ScrollState.IDLE

    /**
     * Set in readGroupExtra; initViews, setupTabs, showGroupTip and finish all read it and would
     * throw if it were still unset.
     */
    lateinit var viewModel: GroupPostViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        // The layout must be set before initViews, because every view it binds is looked up with
        // findViewById.
        setContentView(R.layout.group_act)
        // readGroupExtra always returns true, so setup always runs.
        if (readGroupExtra()) {
            initViews()
            observeViewModel()
            loadTags()
        }
    }

    private fun readGroupExtra(): Boolean {
        viewModel = getViewModel(GroupPostViewModel::class.java)
        // The !! throws if the intent has no "GROUP" Parcelable, so this screen must be started
        // with an intent that carries one, such as the one from createIntent.
        viewModel.group = intent.getParcelableExtra<Group>("GROUP")!!
        return true;
    }

    private fun  loadTags() {
        viewModel.loadTags()
    }

    fun initViews() {
        // This reads viewModel.group, so it must run after readGroupExtra has set it.
        bindGroupHeader()
        val back : ImageView = findViewById(R.id.square_theme_2_back)
        back.expandTouchArea(20)
        // Two back buttons share one spot; applyTheme shows only one of them at a time, and both
        // close the page.
        val white : ImageView = findViewById(R.id.square_theme_2_white)
        white.expandTouchArea(20)
        back.setOnClickListener {
            finish()
        }
        white.setOnClickListener {
            finish()
        }
        val backName : TextView  = findViewById(R.id.square_theme_2_group_back_name)
        backName.text = viewModel.group.name
        val backIcon : SimpleDraweeView = findViewById(R.id.square_theme_2_group_back_icon)
        backIcon.setImageUrl(viewModel.group.icon)

        val mBar: AppBarLayout  = findViewById(R.id.square_theme_2_bar)
        // verticalOffset is 0 when the bar is fully expanded and becomes negative as it scrolls
        // up. With a totalScrollRange of 300, -300 gives COLLAPSED and -120 gives IDLE.
        mBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appbarLayout, verticalOffset ->
            val bg: SimpleDraweeView = findViewById(R.id.square_theme_2_title_bg)
            val p = bg.layoutParams as CoordinatorLayout.LayoutParams
            // The bar reports its offset on every layout: setting the same margin again would ask
            // for another layout each time, and the page would never settle.
            if (p.topMargin != verticalOffset) {
                // The header background follows the bar's offset, so it slides up with the bar.
                p.topMargin = verticalOffset
                bg.layoutParams = p
            }
            if(verticalOffset == 0) {
                // Each branch calls applyTheme only when the state changes, not on every offset
                // callback.
                if (scrollState != ScrollState.EXPANDED) {
                    applyTheme(false)
                }
                scrollState = ScrollState.EXPANDED
            } else if(Math.abs(verticalOffset) >= mBar.totalScrollRange){
                if (scrollState != ScrollState.COLLAPSED) {
                    applyTheme(true)
                }
                scrollState = ScrollState.COLLAPSED
            } else {
                // IDLE also applies the transparent style, so the toolbar goes back to transparent
                // as soon as a collapsed bar starts to expand.
                if (scrollState != ScrollState.IDLE) {
                    applyTheme(false)
                }
                scrollState = ScrollState.IDLE
            }
        })

        val createPostView = findViewById<CreatePostView>(R.id.to_publish)
        // Tapping the publish button asks the view model to create a post and logs the click under
        // this page's id.
        createPostView.setOnClickHandler {
            viewModel.createPost()
            EventTracker.sendModuleClick(pageId(), "e_group_homepage_post")
        }
        // Setting a click listener makes the action bar clickable, so taps on it are consumed
        // there and do not reach the views beneath it.
        findViewById<RelativeLayout>(R.id.actionBarLayout).setOnClickListener(NoOpClickListener)
    }

    /**
     * true is used for the collapsed bar: it gets a white background, the dark back button, and
     * the small group icon and name. On API 23 and above, where the light status-bar flag exists,
     * the status-bar icons are also made dark.
     */
    private fun applyTheme(isToBlack: Boolean) {
        if (isToBlack) {
            findViewById<ImageView>(R.id.square_theme_2_white).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.square_theme_2_back).visibility = View.VISIBLE
            findViewById<TextView>(R.id.square_theme_2_group_back_name).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.actionBarLayout).setBackgroundResource(R.color.white)
            findViewById<SimpleDraweeView>(R.id.square_theme_2_group_back_icon).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val decorView = window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            }
        } else {
            // This branch shows only the white back arrow over a transparent bar. Assigning the
            // flags without SYSTEM_UI_FLAG_LIGHT_STATUS_BAR removes the dark status-bar icon
            // setting.
            findViewById<ImageView>(R.id.square_theme_2_white).visibility = View.VISIBLE
            findViewById<SimpleDraweeView>(R.id.square_theme_2_group_back_icon).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.square_theme_2_group_back_name).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.square_theme_2_back).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.actionBarLayout).setBackgroundResource(R.color.transparent)
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    private fun bindGroupHeader() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val group = viewModel.group
        XApp.imageLoader.loadBlurred(findViewById<SimpleDraweeView>(R.id.square_theme_2_title_bg), group.icon, 3, 30)
        XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.square_theme_2_icon), group.icon)
        findViewById<TextView>(R.id.square_theme_2_title_desc).text = "小组简介：" + group.description
        // The participant count is shown only when it is positive; otherwise the text view keeps
        // whatever text the layout gives it.
        if (group.participateNum > 0) findViewById<TextView>(R.id.square_theme_2_title_in).text = "${group.participateNum.toString()}人参与讨论"
        title = group.name
        findViewById<TextView>(R.id.square_theme_2_icon_group_name).text = group.name
        XApp.imageLoader.load(findViewById<SimpleDraweeView>(R.id.square_theme_2_group_back_icon), group.icon)

         // Tapping the description logs the click and opens the group details bottom sheet.
         findViewById<TextView>(R.id.square_theme_2_title_desc).setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_group_theme_intro")
            showGroupTip(this)
        }
    }

    private fun setupTabs(tags: GroupTags) {
        val pagerAdapter = SimpleFragmentPagerAdapter(supportFragmentManager)
        // If tags is null, no fragments are added and the pager is empty, but selectTag(0) is
        // still called. Each tag receives the group's id before its fragment is created.
        tags.tags?.forEach { tag ->
            tag.groupId = viewModel.group.id
            pagerAdapter.addFragment(GroupPostFragment.newInstance(tag), tag.name)
        }
        val viewPager: ViewPager = findViewById(R.id.squareThemeAttentionPager)
        viewPager.adapter = pagerAdapter

        val mSlidingTabLayout: ScaleTabLayout = findViewById(R.id.squareThemeAttentionTab)
        mSlidingTabLayout.setViewPager(viewPager)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                //do nothing
            }

            override fun onPageSelected(position: Int) {
                // The pager index matches the tag's index, because fragments are added in list
                // order.
                viewModel.selectTag(position)
            }


            override fun onPageScrollStateChanged(state: Int) {
                //do nothing
            }
        })
        // The page-change listener is not called for the page that is shown first, so the first
        // tag is selected here.
        viewModel.selectTag(0)
    }

    fun observeViewModel() {
        // The observer is tied to this activity's lifecycle. Each new tags value builds a new
        // adapter and attaches another page-change listener.
        viewModel.tagsLiveData.observe(this, Observer { setupTabs(it) })
    }

    /**
     * A single shared instance; its empty onClick only exists so a view has a listener that
     * consumes the tap.
     */
    private object NoOpClickListener: View.OnClickListener {
        override fun onClick(view: View){}
    }
    companion object {
        /**
         * The extra key must match the one read in readGroupExtra.
         */
        fun createIntent(context: Context, group: Group): Intent{
            val intent = Intent(context, GroupAct::class.java)
            intent.putExtra("GROUP", group)
            return intent
        }
    }

    private fun showGroupTip(activity: Activity) {
        val dialog = BottomSheetDialog(activity)
        val view = LayoutInflater.from(activity).inflate(R.layout.group_tip_layout, null)

        val group = viewModel.group
        XApp.imageLoader.load(view.findViewById<SimpleDraweeView>(R.id.group_tip_layout_icon), group.icon)
        view.findViewById<TextView>(R.id.group_tip_layout_group_name).text = group.name
        if (group.participateNum > 0) view.findViewById<TextView>(R.id.group_tip_layout_group_detail).text = "${group.participateNum}参与讨论"
        view.findViewById<TextView>(R.id.group_tip_layout_group_content).text = group.description

        // The sheet is given the full screen height minus 24dp.
        dialog.setContentView(view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(activity) - dpToPx(24)))
        // After setContentView, the inflated view's parent is the sheet's FrameLayout container,
        // which is the view BottomSheetBehavior.from needs.
        val parent = view.parent as FrameLayout
        val behavior = BottomSheetBehavior.from(parent)
        // The sheet opens fully expanded. With skipCollapsed set, dragging it down closes it
        // instead of stopping at the peek height.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        view.findViewById<RelativeLayout>(R.id.group_tip_layout_close).setOnClickListener(
            DismissClickListener(dialog))
        dialog.show()
    }

    /**
     * Closes the given dialog when the view it is attached to is clicked.
     */
    private class DismissClickListener(private val dialog: BottomSheetDialog): View.OnClickListener {
        override fun onClick(view: View){
            dialog.dismiss()
        }
    }

    /**
     * This id is sent with each EventTracker.sendModuleClick call made on this page.
     */
    override fun pageId(): String {
        return "p_group_themepage"
    }

    /**
     * Both back buttons end up here. The current group is posted on "EVENT_REFRESH_FEED" before
     * the activity closes, so its observers receive it.
     */
    override fun finish() {
        val eventBus: Observable<Any> = LiveEventBus.get("EVENT_REFRESH_FEED")
        eventBus.post(viewModel.group)
        super.finish()
    }
}
