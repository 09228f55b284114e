/*
 * Shows a paged feed of posts for one group activity passed in through the launching intent, under
 * a collapsing header whose title bar changes style as it scrolls. onCreate must run initViewModel
 * before initViews and observeViewModel, because both read viewModel.groupActivity and the
 * lateinit adapter and footer. The view model's network-state LiveData drive the refresh spinner,
 * the warning container and the load-more footer, while livePostList feeds the adapter. Bus events
 * either patch matching posts in place or reload the whole feed.
 */
package com.weltelor.x.group

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.group.data.FooterPagedAdapter
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.Post
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.group.feed.FeedPostViewBinder
import com.weltelor.x.group.footer.LoadMoreFooter
import com.weltelor.x.group.viewmodel.GroupPostListViewModel
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.StatusBarUtils
import kotlinx.android.synthetic.main.activity_group_activity.*

class GroupActivityAct : XAct() {
    private lateinit var viewModel: GroupPostListViewModel
    private lateinit var footView: LoadMoreFooter
    private lateinit var adapter: FooterPagedAdapter<Any>
    // Shared by the thumb-up and action-sheet callbacks of the feed binder.
    private val postActions = GroupPostGate()

    enum class AppBarState {
        EXPANDED, COLLAPSED, IDLE
    }

    // Holds the last applied header state so that applyActionBarStyle runs only when the state
    // changes, not on every offset callback.
    private var appBarState = AppBarState.IDLE

    override fun pageId(): String {
        return "p_group_topicfeed"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.activity_group_activity)
        initViewModel()
        initViews()
        observeViewModel()
    }

    /**
     * 获取ViewModel
     */
    private fun initViewModel() {
        viewModel = getViewModel(GroupPostListViewModel::class.java)
        // The !! throws if the activity was started without this extra; start in the companion
        // object is what puts it there.
        viewModel.groupActivity = intent.getParcelableExtra(GROUP_ACTIVITY_KEY)!!

    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        typeText.text = "话题讨论 | ${viewModel.groupActivity.groupInfo?.name}"

        viewModel.groupActivity.let {

            val title = "${it.groupTag?.name} | ${it.title}"

            titleText.text = title
            backTitle.text = title
            descText.text = it.description

            XApp.imageLoader.loadBlurred(
                titleBg,
                viewModel.groupActivity.groupInfo?.icon,
                3, 30
            )

            backIcon.setOnClickListener {
                finish()
            }
        }

        footView = LoadMoreFooter(this)
        // Tapping the footer asks the view model to retry loading.
        footView.setToLoadMoreAction {
            viewModel.retry()
        }
        adapter = FooterPagedAdapter(footView,PostDiffCallback())

        // The three lambdas open the post detail, thumb up a post, and open the action sheet. The
        // sheet is shown only through runIfVerified, and its completion reloads the feed.
        val provider = FeedPostViewBinder(
            true, false,{holder, focusComment ->
                PostDetailAct.createIntent(
                    this@GroupActivityAct,
                    holder.post.id,
                    holder.post,
                    focusComment
                ).let {
                    startActivity(it)
                }
            },{ holder ->
                postActions.thumbUpPost(this,holder.post)
            },{ holder ->
                postActions.runIfVerified(this) {
                    DialogHelper.showPostActionSheet(this, holder.post) {
                        viewModel.refresh()
                    }
                }
            })

        adapter.register(FeedPostViewBinder.Model::class.java,provider)
        recyclerView.adapter = adapter

        refreshLayout.setColorSchemeResources(R.color.textColorPrimary)
        refreshLayout.setOnRefreshListener { viewModel.refresh() }
        // Only the first load drives the pull-to-refresh spinner. A failure swaps the list for a
        // new footer instance shown as a warning view, and any other state updates the list
        // footer.
        viewModel.initialNetworkState.observe(this, Observer {
            if (it == NetworkState.LOADING_STATE) {
                squareContentContainer.setStatus(ContentStatus.CONTENT)
                refreshLayout.isRefreshing = true
            } else if (it == NetworkState.FAILED_STATE) {
                refreshLayout.isRefreshing = false
                squareContentContainer.setupWaring(LoadMoreFooter(this).apply {
                    updateStatus(NetworkState.FAILED_STATE, emptyText = getString(R.string.text_no_post))
                })
                squareContentContainer.showWarning()
            } else {
                squareContentContainer.setStatus(ContentStatus.CONTENT)
                refreshLayout.isRefreshing = false
                footView.updateStatus(it, emptyText = getString(R.string.text_no_post))
                if (it == NetworkState.FAILED_STATE) ToastUtil.showNetError()
                if (it == NetworkState.NO_MORE_STATE) trackNoMore()
            }
        })
        // Later pages only update the footer. The no-more event is tracked from both observers, so
        // it can fire more than once.
        viewModel.loadMoreState.observe(this, Observer {
            footView.updateStatus(it)
            if (it == NetworkState.NO_MORE_STATE) trackNoMore()
        })

        // 根据 AppBar 的滚动位置切换标题栏样式
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The offset is 0 when the header is fully open and grows more negative as it
                // collapses.
                if (verticalOffset == 0) {
                    if (appBarState != AppBarState.EXPANDED) {
                        applyActionBarStyle(false)
                    }
                    appBarState = AppBarState.EXPANDED
                } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange - actionBarLayout.height) {
                    if (appBarState != AppBarState.COLLAPSED) {
                        applyActionBarStyle(true)
                    }
                    appBarState = AppBarState.COLLAPSED
                } else {
                    if (appBarState != AppBarState.IDLE) {
                        applyActionBarStyle(false)
                    }
                    appBarState = AppBarState.IDLE
                }
            }
        })

        publishBtn.setOnClickHandler {
            viewModel.createPost()
            EventTracker.sendModuleClick(pageId(), "e_group_homepage_post")
        }

        // Setting a listener makes the bar clickable, so taps on it are taken by the bar and do
        // not reach the views beneath it.
        actionBarLayout.setOnClickListener(NoOpClickListener)
    }

    /**
     * 记录埋点
     */
    private fun trackNoMore() {
        // Sends a view event when the feed has no more pages.
        EventTracker.sendModuleView(pageId(), "e_group_homepage_nomore")
    }

    /**
     * 应用ActionBar样式
     */
    private fun applyActionBarStyle(isExpanded: Boolean) {
        // True is passed only for the collapsed state, which gives a white bar, dark back icon and
        // visible title.
        if (isExpanded) {
            backIconBlack.visibility = View.VISIBLE
            backIconWhite.visibility = View.GONE
            backTitle.visibility = View.VISIBLE
            actionBarLayout.setBackgroundResource(R.color.white)
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
            // default status-bar icons.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            backIconBlack.visibility = View.GONE
            backIconWhite.visibility = View.VISIBLE
            backTitle.visibility = View.GONE
            actionBarLayout.setBackgroundResource(R.color.transparent)
            // Assigning the whole flag set drops the light-status-bar flag, so the status-bar
            // icons turn light again over the transparent bar.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * 监听观察者
     */
    private fun observeViewModel(){
        viewModel.livePostList.observe(this, Observer {
            // Empty results are ignored, so an already shown list is never cleared by an empty
            // page.
            if (it.isNotEmpty()) adapter.submitList(it)
        })

        LiveEventBus.get("EVENT_UPDATE_POST", Post::class.java)
            .observe(this, Observer { post ->
                for (model in adapter.items){
                    if(model is FeedPostViewBinder.Model){
                        if (model.post.id == post.id) {
                            model.post.apply {
                                this.isThumbUped = post.isThumbUped
                                this.thumbsUpNum = post.thumbsUpNum
                                this.commentsNum = post.commentsNum
                                this.comments = post.comments
                                this.thumbUpUsers = post.thumbUpUsers
                            }
                            adapter.notifyDataSetChanged()
                        }
                    }
            }
            })

        LiveEventBus.get("EVENT_ADD_POST", Post::class.java)
            .observe(this, Observer { viewModel.refresh() })
    }

    companion object {
        const val GROUP_ACTIVITY_KEY = "group_activity"

        /**
         * 开始Activity
         */
        fun start(act: XAct, groupActivity: GroupActivity) {
            val intent = Intent(act, GroupActivityAct::class.java)
            intent.putExtra(GROUP_ACTIVITY_KEY, groupActivity)
            act.startActivity(intent)
        }
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View) {}
    }

    private class PostDiffCallback : DiffUtil.ItemCallback<Any>() {
        /**
         * Contents are compared with equals, so whether a changed item redraws depends on how each
         * item type defines equality.
         */
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
            (oldItem == newItem)

        /**
         * Two items are the same only when both are feed models with equal post ids. Any other
         * item type never matches, so it is treated as removed and inserted.
         */
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
            oldItem is FeedPostViewBinder.Model && newItem is FeedPostViewBinder.Model && oldItem.post.id == newItem.post.id

    }


}
