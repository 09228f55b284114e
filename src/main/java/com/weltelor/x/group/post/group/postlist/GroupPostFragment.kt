/*
 * Shows the posts of one group in a paged list with pull-to-refresh, for the group tag passed in
 * through newInstance. When the view is created, the fragment gets a GroupPostViewModel and gives
 * it the tag. It then builds an adapter for two item types and subscribes to the view model's
 * load-state streams and to app-wide post events. The paged list itself is observed only from the
 * first onResume after each view creation. Swipe, delete/add events, user changes and the post
 * action sheet all call viewModel.refresh(), while tapping the footer calls viewModel.retry().
 */
package com.weltelor.x.group.post.group.postlist

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.utils.image.changedBy
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.base.XAct
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.ui.container.ContentContainer
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.group.GroupPostGate
import com.weltelor.x.group.data.FooterPagedAdapter
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.feed.FeedPostViewBinder
import com.weltelor.x.group.feed.GroupDescriptionDelegate
import com.weltelor.x.group.footer.LoadMoreFooter
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil

class GroupPostFragment : BaseFragment() {

    private lateinit var viewModel: GroupPostViewModel

    /**
     * Holds items of mixed types, so the diff callback and the registered binders below decide
     * what to do by the item's class.
     */
    private lateinit var adapter: FooterPagedAdapter<Any>

    /**
     * One footer serves both load-state observers: the initial-load observer for non-empty results
     * and the load-more observer.
     */
    private lateinit var footView: LoadMoreFooter

    private lateinit var groupTag: GroupTag

    /**
     * Reset to true in onViewCreated so that a recreated view gets a fresh list observer on its
     * next resume.
     */
    private var needsInitialLoad = true

    /**
     * Used for thumb-ups and to gate the post action sheet behind a verification check.
     */
    private val navigator = GroupPostGate()

    companion object {
        @JvmStatic
        fun newInstance(groupTag: GroupTag): GroupPostFragment {
            // The tag goes in as a Parcelable fragment argument, so it is still there when the
            // system recreates the fragment.
            return GroupPostFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        ARG_GROUP_TAG, groupTag
                    )
                }
            }
        }

        const val ARG_GROUP_TAG = "group_tag"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // The !! throws if the fragment was built without an ARG_GROUP_TAG argument. The tag must
        // be set here, before initViewModel reads it in onViewCreated.
        this.groupTag = requireArguments().getParcelable(ARG_GROUP_TAG)!!

        return inflater.inflate(R.layout.group_post_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupList and observeEvents, because both use viewModel.
        initViewModel()

        requireView().findViewById<ContentContainer>(R.id.squareContentContainer).showContent()

        setupList()

        observeEvents()
        needsInitialLoad = true
    }

    private fun observeEvents() {
        // Deleting or adding a post anywhere reloads this list. These observers are bound to the
        // view's lifecycle.
        LiveEventBus.get<Any>("EVENT_DELETE_POST").observe(viewLifecycleOwner, Observer {
            viewModel.refresh()
        })

        LiveEventBus.get<Any>("EVENT_ADD_POST").observe(viewLifecycleOwner, Observer {
            viewModel.refresh()
        })

        // The predicate lets only a user value that differs from the previous one through, so a
        // repeated emission of the same user does not reload the list.
        viewModel.currentUser.changedBy { old, new ->
            old != new
        }.observe(viewLifecycleOwner, Observer {
            viewModel.refresh()
        })

        // Copies only the thumb-up and comment fields of the edited post into matching models, in
        // place and without a reload, then redraws the whole list.
        LiveEventBus.get<Post>("EVENT_UPDATE_POST", Post::class.java)
            .observe(viewLifecycleOwner, Observer { post ->
                adapter.items.forEach {
                    if (it is FeedPostViewBinder.Model) {
                        if (it.post.id == post.id) {
                            it.post.isThumbUped = post.isThumbUped
                            it.post.thumbsUpNum = post.thumbsUpNum
                            it.post.commentsNum = post.commentsNum
                            it.post.comments = post.comments
                            it.post.thumbUpUsers = post.thumbUpUsers
                            this.adapter.notifyDataSetChanged()
                        }
                    }
                }
            })
    }

    private fun initViewModel() {
        viewModel = getViewModel(GroupPostViewModel::class.java)
        viewModel.group = this.groupTag
    }

    private fun setupList() {
        footView = LoadMoreFooter(requireActivity())
        footView.setToLoadMoreAction {
            viewModel.retry()
        }

        // Items are typed as Any, so the callback has to handle every registered model class.
        adapter = FooterPagedAdapter<Any>(footView, object : DiffUtil.ItemCallback<Any>() {
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Uses the equals of whatever model class is stored, which is why the equality
                // lint warning is suppressed.
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                // Only post models are matched, by post id. Any other pair, such as two
                // description models, counts as different items, so DiffUtil replaces them instead
                // of updating them.
                if (oldItem is FeedPostViewBinder.Model && newItem is FeedPostViewBinder.Model) {
                    return oldItem.post.id == newItem.post.id
                }
                return false
            }

        })

        // The first callback opens the post detail screen and passes focusComment so it can scroll
        // to the comments. The second likes the post, and the third opens the action sheet once
        // verification passes.
        val postBinder = FeedPostViewBinder(true, false, { holder, focusComment ->
            startActivity(
                PostDetailAct.createIntent(
                    requireActivity(), holder.post.id, holder.post, scrollComment = focusComment
                )
            )
        }, { holder ->
            navigator.thumbUpPost(requireActivity() as XAct, holder.post)
        }, { holder ->
            navigator.runIfVerified(requireActivity() as XAct) {
                DialogHelper.showPostActionSheet(
                    requireActivity() as XAct, holder.post
                ) {
                    // Runs from the action sheet's callback, so the list reloads after an action
                    // on the post.
                    viewModel.refresh()
                }
            }
        }, FeedPostViewBinder.FROM_THEME_PAGE)
        adapter.register(FeedPostViewBinder.Model::class.java, postBinder)
        adapter.register(
            GroupDescriptionDelegate.Model::class.java, GroupDescriptionDelegate()
        )
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeResources(R.color.textColorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.refresh()
        }

        // The wrapper ties the observer to the view's lifecycle. It is removed when the view is
        // destroyed.
        viewModel.initialNetworkState.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return this@GroupPostFragment.viewLifecycleOwner.lifecycle
            }
        }, Observer {

            // During the initial load the content stays visible and the swipe spinner is shown.
            if (it == NetworkState.LOADING_STATE) {
                requireView().findViewById<ContentContainer>(R.id.squareContentContainer)
                    .setStatus(ContentStatus.CONTENT)
                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                    true
            } else {
                if (it == NetworkState.EMPTY_STATE) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                    val container =
                        requireView().findViewById<ContentContainer>(R.id.squareContentContainer)
                    // A separate footer, not footView, is built to show the no-post text inside
                    // the container's warning view, which replaces the list content.
                    val footer = LoadMoreFooter(requireActivity())
                    //没有帖子
                    val content = getString(R.string.text_no_post)

                    footer.updateStatus(NetworkState.EMPTY_STATE, emptyText = content)
                    container.setupWaring(footer)
                    requireView().findViewById<ContentContainer>(R.id.squareContentContainer)
                        .showWarning()
                } else {
                    // Every other state (not loading, not empty) shows the content, stops the
                    // spinner and passes the state on to the list footer.
                    requireView().findViewById<ContentContainer>(R.id.squareContentContainer)
                        .setStatus(ContentStatus.CONTENT)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false

                    footView.updateStatus(it)

                    // Only a failed initial load shows the network-error toast. Load-more states
                    // only update the footer.
                    if (it == NetworkState.FAILED_STATE) {
                        ToastUtil.showNetError()
                    }
                }
            }
        })

        viewModel.loadMoreState.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return this@GroupPostFragment.viewLifecycleOwner.lifecycle
            }
        }, Observer {
            // Load-more progress appears only in the footer. It never touches the spinner or the
            // container.
            footView.updateStatus(it)
        })

        addLoadMoreListener()


    }

    override fun onResume() {
        super.onResume()
        // The list is observed on the first resume after each view creation only. The flag stops later resumes from adding
        // a second observer on the same list.
        if (needsInitialLoad) {
            observeFirstLoad()
            needsInitialLoad = false
        }
    }

    private fun observeFirstLoad() {
        viewModel.livePostList.observe(object : LifecycleOwner {
            override fun getLifecycle(): Lifecycle {
                return this@GroupPostFragment.viewLifecycleOwner.lifecycle
            }
        }, Observer {
            // An empty list is skipped here. The empty screen comes from the EMPTY_STATE branch of
            // the initial-state observer instead.
            if (!it.isEmpty()) {
                adapter.submitList(it)
            }
        })
    }

    private fun addLoadMoreListener() {
        requireView().findViewById<RecyclerView>(R.id.list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Keeps the last vertical delta so the idle callback knows which way the list was
            // moving. A positive value means the user scrolled toward the end of the list.
            var dy = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                this.dy = dy
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The check runs only when scrolling stops, so one fling to the bottom reports
                // once rather than on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (dy > 0) {
                        val linearLayoutManager =
                            recyclerView.layoutManager as LinearLayoutManager
                        // With 20 items this passes once findLastVisibleItemPosition() returns 19 or more. With no items
                        // itemCount - 1 is -1, which any position would pass, so childCount > 0
                        // must also hold.
                        val childCount = linearLayoutManager.childCount
                        val itemCount = linearLayoutManager.itemCount
                        // reached the end of the list after scrolling down
                        if (childCount > 0 && linearLayoutManager.findLastVisibleItemPosition() >= itemCount - 1) {
                            // Fires every time a downward scroll comes to rest on the last item,
                            // including the footer.
                            trackNoMore()
                        }
                    }

                }
            }
        })
    }

    private fun trackNoMore() {
        // Sends an analytics module-view event under the group theme page key.
        EventTracker.sendModuleView(
            "p_group_themepage", "e_group_homepage_nomore"
        )
    }
}
