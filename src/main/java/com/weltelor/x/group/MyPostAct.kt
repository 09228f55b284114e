/*
 * Shows a paged feed of posts for the user id passed in the launching intent, with one header
 * item, post items and a load-more footer. GroupFeedViewModel supplies the post list and network
 * states: the initial state drives the refresh spinner and error page, the load-more state drives
 * the footer. A title bar fades in as the header item scrolls away, and event-bus messages either
 * patch a shown post in place or trigger a full refresh. The view model must exist and have its
 * userId set before the adapter and observers are wired, which is why onCreate calls its setup
 * steps in this order.
 */
package com.weltelor.x.group

import com.weltelor.app.utils.dpToPx
import androidx.core.net.toFile
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.group.data.FooterPagedAdapter
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.Post
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.group.feed.FeedPostViewBinder
import com.weltelor.x.group.feed.FeedPostViewBinder.Model as PostModel
import com.weltelor.x.group.feed.MyPostHeadAdapter
import com.weltelor.x.group.feed.MyPostHeadAdapter.Model as PostHeadModel
import com.weltelor.x.group.footer.LoadMoreFooter
import com.weltelor.x.group.viewmodel.GroupFeedViewModel
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.StatusBarUtils
import com.weltelor.app.utils.DensityUtils.dpToPx
import kotlinx.android.synthetic.main.my_post_act.*

class MyPostAct : XAct(), View.OnClickListener {
    companion object {
        /**
         * The id is stored under "USER_ID" and later read back as the view model's userId.
         */
        fun start(activity: Activity, userId: Long = AccountRepository.getUserId()) {
            // Without an explicit id, the signed-in account's own posts are opened.
            val intent = Intent(activity, MyPostAct::class.java)
            intent.putExtra("USER_ID", userId)
            activity.startActivity(intent)
        }
    }

    private lateinit var footView: LoadMoreFooter
    private lateinit var viewModel: GroupFeedViewModel
    private lateinit var adapter: FooterPagedAdapter<Any>
    var loadingDialog: androidx.appcompat.app.AlertDialog? = null
    // Registered below as the header binder; updateTitleBar reads its current holder to measure
    // how far the header has scrolled.
    private val loadMoreHelper = MyPostHeadAdapter(this)
    private val postActions = GroupPostGate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setupStatusBar(this)
        setContentView(R.layout.my_post_act)
        // Must run first, because observeViewModel reads viewModel.userId to pick the title, and
        // observePosts needs the adapter that observeViewModel creates.
        initViewModel()
        observeViewModel()
        observePosts()
    }

    private fun initViewModel() {
        viewModel = getViewModel(GroupFeedViewModel::class.java)
        viewModel.userId = intent.getLongExtra("USER_ID", AccountRepository.getUserId())
    }

    private fun observeViewModel() {
        // Comparing the requested id with the signed-in account's id chooses between the two
        // titles.
        if (viewModel.userId == AccountRepository.getUserId()) {
            my_post_act_title.text = "我的帖子"
        } else {
            my_post_act_title.text = "小组帖子"
        }
        footView = LoadMoreFooter(this)
        // Tapping the footer retries the failed page through the view model.
        footView.setToLoadMoreAction { viewModel.retry() }
        adapter = FooterPagedAdapter(footView, PostDiffCallback())
        adapter.register(PostHeadModel::class.java, loadMoreHelper)
        adapter.register(PostModel::class.java, FeedPostViewBinder(
            showAvatar = true,
            showGroupInfo = true,
            onClickItem = { holder, toComment ->
                startActivity(
                    PostDetailAct.createIntent(
                        this,
                        holder.post.id,
                        holder.post,
                        toComment
                    )
                )
            },
            onClickPraise = { holder -> postActions.thumbUpPost(this, holder.post) },
            onClickMenu = { holder ->
                postActions.runIfVerified(this) {
                    DialogHelper.showPostActionSheet(this, holder.post) {
                        // refresh 列表
                        viewModel.refresh()
                    }
                }
            },
            FeedPostViewBinder.FROM_MY_POST
        ))
        // With no item animator, the notifyDataSetChanged calls from the update event rebind rows
        // without change animations.
        list.setItemAnimator(null)
        list.adapter = adapter
        refreshLayout.setColorSchemeResources(R.color.textColorPrimary)
        refreshLayout.setOnRefreshListener {
            viewModel.refresh()
        }
        // 初始化
        viewModel.initialNetworkState.observe({ lifecycle }) {
            if (it == NetworkState.LOADING_STATE) {
                contentContainer.setStatus(ContentStatus.CONTENT)
                refreshLayout.isRefreshing = true
            } else if (it == NetworkState.FAILED_STATE) {
                refreshLayout.isRefreshing = false
                title_layout.visibility = View.VISIBLE
                title_layout.alpha = 1f
                back_white.visibility = View.INVISIBLE

                contentContainer.onNetworkErrorClick {
                    viewModel.refresh()
                }
                contentContainer.setStatus(ContentStatus.WARNING)
            } else {
                contentContainer.setStatus(ContentStatus.CONTENT)
                refreshLayout.isRefreshing = false
                footView.updateStatus(it)
                updateTitleBar()
            }
        }
        // 上拉加载更多
        viewModel.loadMoreState.observe({ lifecycle }) {
            footView.updateStatus(it)
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateTitleBar()
            }
        })
        back.setOnClickListener(this)
        back_white.setOnClickListener(this)
        title_layout.setOnClickListener(this)
    }


    private fun observePosts() {
        // 数据观察
        viewModel.livePostList.observe({ lifecycle }) {
            // An empty result is never submitted, so the adapter keeps whatever items it showed
            // before.
            if (it.isNotEmpty()) {
                adapter.submitList(it)
            }
        }
        LiveEventBus.get("EVENT_UPDATE_POST", Post::class.java).observe(this, Observer {
            // The matching post is changed in place, so equality-based diffing would see no
            // difference; notifyDataSetChanged forces every row to rebind with the new counts.
            adapter.items.forEach { e ->
                if (e is PostModel) {
                    if (e.post.id == it.id) {
                        e.post.isThumbUped = it.isThumbUped
                        e.post.thumbsUpNum = it.thumbsUpNum
                        e.post.commentsNum = it.commentsNum
                        e.post.comments = it.comments
                        e.post.thumbUpUsers = it.thumbUpUsers
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // Any delete event reloads the whole feed instead of removing one item.
        LiveEventBus.get<Any>("EVENT_DELETE_POST").observe(this, Observer<Any> {
            viewModel.refresh()
        })
    }

    private fun updateTitleBar() {
        val vh = loadMoreHelper.holder
        vh?.itemView?.let {
            // Before layout the header's height is 0, so 160dp is used as a fallback height.
            val height = if (it.height > 0) it.height else 160.dpToPx()
            // The bar appears once the header's bottom edge is more than 30px above its full
            // height.
            if (it.bottom < height - 30) {
                if (title_layout.visibility != View.VISIBLE) {
                    title_layout.visibility = View.VISIBLE
                    back_white.visibility = View.INVISIBLE
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        window.decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        window.statusBarColor = Color.TRANSPARENT
                    }
                }
                // The factor of 3 makes the bar fully opaque after a third of the header has
                // scrolled away; with height 480 and bottom 400, alpha is 3 × (1 − 400/480) = 0.5.
                val alpha = 3 * (1 - it.bottom.toFloat() / height)
                title_layout.alpha = alpha
            } else {
                // Scrolling back switches to the white back button and drops the light-status-bar
                // flag, so status bar icons change back to their default colour over the header.
                if (title_layout.visibility == View.VISIBLE) {
                    title_layout.alpha = 0f
                    title_layout.visibility = View.INVISIBLE
                    back_white.visibility = View.VISIBLE

                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    window.statusBarColor = Color.TRANSPARENT
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back, R.id.back_white -> {
                finish()
            }
        }
    }

    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        // Only the first selected uri is uploaded.
        val uri = uriList[0]
        UserRepository.uploadMedia(uri.toFile())
    }

    override fun pageId(): String = "p_group_mypost"

    // Treats any two header models as the same item, which keeps the header in place across list
    // updates; a post and a header never match.
    private class PostDiffCallback : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            return when {
                oldItem is PostModel && newItem is PostModel -> oldItem.post.id == newItem.post.id
                oldItem is PostHeadModel && newItem is PostHeadModel -> true
                else -> false
            }
        }

        /**
         * Contents are compared with the models' own equals.
         */
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            return oldItem == newItem
        }
    }
}
