/*
 * Shows the group home feed: a list of entry rows that open GroupActivityAct, group strips and
 * posts, fed by GroupHomeViewModel and drawn through FooterPagedAdapter with a load-more footer.
 * onActivityCreated wires things in a fixed order: first the view model, then the list with its
 * state observers and buttons, then bus events, then the post list itself. Later steps read the
 * view model and adapter that earlier steps create. Posts flow from livePostList into the adapter,
 * while network and load-more states drive the refresh spinner, the content container and the
 * footer. Event-bus messages from other screens patch rows in place or trigger a refresh, and
 * onVisible shows a rule dialog on a capped schedule.
 */
package com.weltelor.x.group

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.base.XAct
import com.weltelor.x.base.ui.container.ContentContainer
import com.weltelor.x.base.ui.container.ContentStatus
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.data.FooterPagedAdapter
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.data.NetworkState
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.UpGroupModel
import com.weltelor.group.detail.PostDetailAct
import com.weltelor.x.group.feed.FeedPostViewBinder
import com.weltelor.x.group.feed.GroupActivityDelegate
import com.weltelor.x.group.feed.GroupFeedDelegate
import com.weltelor.x.group.footer.LoadMoreFooter
import com.weltelor.x.group.post.publish.SelectGroupDialog
import com.weltelor.x.group.viewmodel.GroupHomeViewModel
import com.weltelor.x.main.MainViewModel
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.utils.TimeUtils
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.view.CreatePostView
import com.weltelor.x.view.UpGroupProgressView
import com.garvolia.common.android.graphics.drawable.TextDrawable
import com.garvolia.common.android.util2.TextHelper
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.IntPreference
import org.json.JSONObject
import widget.TypefaceUtils
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils

class GroupFeedFragment : BaseFragment() {

    private lateinit var viewModel: GroupHomeViewModel
    private lateinit var footView: LoadMoreFooter
    private lateinit var adapter: FooterPagedAdapter<Any>
    /**
     * Handles thumb-ups on posts and gates the post menu behind runIfVerified.
     */
    private val navigator = GroupPostGate()
    /**
     * Holds the upload-photo dialog so that the dialog's own button callback can reach it and
     * dismiss it.
     */
    var currentDialog: AlertDialog? = null
    /**
     * Instance-level flag, so the rule dialog check in showRuleDialogOnce runs only on this
     * fragment's first onVisible.
     */
    private var firstLoad = true
    /**
     * Persistent flag that the rule dialog's callback sets to true; any value other than false
     * blocks later shows.
     */
    private var ruleDialogPref = BooleanPreference("not_show_group_rule_dialog", false)
    /**
     * Persistent count of rule dialog shows; showing stops once it reaches 3.
     */
    private var showRuleDialogTimes = IntPreference("show_group_rule_dialog_times", 0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.group_feed_frag, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on API 24 and above, the toolbar's top margin is set to the status bar height so
        // the toolbar is pushed below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val toolbar = requireView().findViewById<Toolbar>(R.id.groupToolbar)
            val params = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = ViewUtils.getStatusBarHeight()
        }
        // The view model must be bound first, because setupFeedList and observeEvents both read
        // viewModel and its mainViewModel.
        bindViewModel()
        setupFeedList()
        observeEvents()
        observeFeed()
        val extra = JSONObject()
        extra.put("group_id", -1)
        pageHelper.pageExtras = extra
    }

    override fun onVisible() {
        super.onVisible()
        showRuleDialogOnce()
    }

    private fun bindViewModel() {
        viewModel = getViewModel(GroupHomeViewModel::class.java)
        // Taken from the activity's ViewModelProviders scope, so this instance is shared with the
        // host activity rather than owned by this fragment.
        viewModel.mainViewModel = ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }

    private fun setupFeedList() {
        footView = LoadMoreFooter(requireActivity())
        // The footer's load-more action retries the failed page through the view model instead of
        // reloading the whole feed.
        footView.setToLoadMoreAction { viewModel.retry() }
        // Each register call below pairs a model class with the delegate or binder that renders
        // rows of that class.
        adapter = FooterPagedAdapter<Any>(footView, PostDiffCallback())
        adapter.register(GroupActivityDelegate.Model::class.java, GroupActivityDelegate {
            GroupActivityAct.start(requireActivity() as XAct, it)
            EventTracker.sendModuleClick(pageId(), "e_group_topic_entrance")
        })
        adapter.register(GroupFeedDelegate.Model::class.java, GroupFeedDelegate())
        // Post rows leave out group info here; the callbacks receive the row holder and read its
        // post.
        val viewBinder =
            FeedPostViewBinder(showGroupInfo = false, onClickItem = { holder, scrollToComment ->
                startActivity(
                    PostDetailAct.createIntent(requireActivity(), holder.post.id, holder.post, scrollToComment)
                )
            }, onClickPraise = { holder ->
                navigator.thumbUpPost(requireActivity() as XAct, holder.post)
            }, onClickMenu = { holder ->
                navigator.runIfVerified(requireActivity() as XAct) {
                    // The action sheet opens only after runIfVerified passes, and any completed
                    // action reloads the whole feed.
                    DialogHelper.showPostActionSheet(
                        activity = requireActivity() as XAct,
                        post = holder.post,
                        onDone = {
                            viewModel.refresh()
                        })
                }
            })
        adapter.register(FeedPostViewBinder.Model::class.java, viewBinder)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Setting the animator to null turns off item change animations, so in-place updates such
        // as thumb-up counts redraw without a fade.
        requireView().findViewById<RecyclerView>(R.id.list).itemAnimator = null

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            .setColorSchemeResources(R.color.textColorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.refresh()
        }
        // Drives the first-page UI: loading shows the spinner, failure shows a warning with a
        // tap-to-retry handler plus a toast, and any other state stops the spinner and hands the
        // state to the footer.
        viewModel.initialNetworkState.observe(viewLifecycleOwner, Observer {
            when (it) {
                NetworkState.LOADING_STATE -> {//开始网络请求
                    requireView().findViewById<ContentContainer>(R.id.contentContainer)
                        .setStatus(ContentStatus.CONTENT)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                        .isRefreshing = true
                }
                NetworkState.FAILED_STATE -> {//网络请求错误
                    requireView().findViewById<ContentContainer>(R.id.contentContainer)
                        .onNetworkErrorClick {
                            viewModel.refresh()
                        }
                    requireView().findViewById<ContentContainer>(R.id.contentContainer)
                        .setStatus(ContentStatus.WARNING)
                    ToastUtil.showNetError()
                }
                else -> {//网络更新结果
                    requireView().findViewById<ContentContainer>(R.id.contentContainer)
                        .setStatus(ContentStatus.CONTENT)
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                        .isRefreshing = false
                    // The footer gets the no-post text so it can show it when the first page comes
                    // back empty.
                    footView.updateStatus(it, emptyText = getString(R.string.text_no_post))
                }
            }
        })
        // Later pages report only to the footer, leaving the spinner and container alone.
        viewModel.loadMoreState.observe(viewLifecycleOwner, Observer {
            footView.updateStatus(it)
        })
        requireView().findViewById<CreatePostView>(R.id.to_publish).setOnClickHandler {
            // The dialog passes the chosen group, and a post is created in that group's id.
            SelectGroupDialog(requireActivity()) {
                viewModel.createPost(it.id)
            }.show()
            EventTracker.sendModuleClick(pageId(), "e_group_homepage_post")
        }
        requireView().findViewById<ImageView>(R.id.notification).setOnClickListener {
            PostNotifyAct.start(activity!!)
            EventTracker.sendModuleClick(pageId(), "e_group_inform")
        }
        setupScrollTracking()
        // When the config hides group notifications, both the bell and its unread dot are removed
        // from the layout.
        if (ConfigRepository.getInstance().isGroupNotifyHidden()) {
            requireView().findViewById<ImageView>(R.id.notification).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.notifyDot).visibility = View.GONE
        }
    }

    private fun showPendingDialog() {
        if (viewModel.showPhotoMeDialogPref.get() == true) {
            viewModel.showPhotoMeDialogPref.set(false)
            currentDialog = DialogHelper.createUploadPhotoDialog(requireActivity()) {
                currentDialog?.dismiss()
            }
            currentDialog?.show()
        }
    }

    private fun observeEvents() {
        val mainViewModel = viewModel.mainViewModel
        // The id is compared as a raw integer against reselectedTabId; any other id or null is
        // ignored.
        mainViewModel.reselectedTabId.observe(viewLifecycleOwner, Observer {
            // go back to the top and reload when the main page reports this view id
            if (it != null && it == 2131296976) {
                refreshFeed()
            }
        })
        LiveEventBus.get("EVENT_UPLOAD_POST", UpGroupModel::class.java)
            .observe(this, Observer {
                // On success the list jumps to the top and the upload progress bar is hidden;
                // otherwise the bar is shown and rebound to the latest upload model.
                if (it.isUpSuccess()) {
                    requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
                    requireView().findViewById<UpGroupProgressView>(R.id.group_feed_frag_progress)
                        .visibility =
                        View.GONE
                } else {
                    requireView().findViewById<UpGroupProgressView>(R.id.group_feed_frag_progress)
                        .visibility =
                        View.VISIBLE
                    requireView().findViewById<UpGroupProgressView>(R.id.group_feed_frag_progress)
                        .bindModel(it)
                }
            })
        // Copies thumb-up, comment and thumb-up-user fields from the updated post onto every row
        // with the same post id, then redraws the whole list rather than one row.
        LiveEventBus.get("EVENT_UPDATE_POST", Post::class.java).observe(this, Observer {
            adapter.items.forEach { item ->
                if (item is FeedPostViewBinder.Model) {
                    if (item.post.id == it.id) {
                        item.post.isThumbUped = it.isThumbUped
                        item.post.thumbsUpNum = it.thumbsUpNum
                        item.post.commentsNum = it.commentsNum
                        item.post.comments = it.comments
                        item.post.thumbUpUsers = it.thumbUpUsers
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // Only the first matching group with a nonzero updatedPostNum is reset, and only that row
        // is passed to adapter.notifyItemChanged. The return leaves the observer after the first hit. A group
        // already at zero causes no update.
        LiveEventBus.get("EVENT_REFRESH_FEED", Group::class.java).observe(this, Observer {
            for (i in 0 until adapter.items.size) {
                val item = adapter.items[i]
                if (item is GroupFeedDelegate.Model) {
                    val list = item.groups
                    list.forEach { group ->
                        if (group.id == it.id && group.updatedPostNum > 0) {
                            group.updatedPostNum = 0
                            adapter.notifyItemChanged(i)
                            return@Observer
                        }
                    }
                }
            }
        })
        // A newly added post triggers a full reload instead of inserting the post locally.
        LiveEventBus.get("EVENT_ADD_POST", Post::class.java).observe(this, Observer {
            viewModel.refresh()
        })
        // Each unread count change redraws the badge on the notification dot.
        viewModel.getUnreadCountLiveData().observe(viewLifecycleOwner, Observer {
            setNotifyBadge(requireView().findViewById<TextView>(R.id.notifyDot), it)
        })
    }

    private fun observeFeed() {
        // The container starts in content mode so the list is visible before the first state
        // arrives.
        requireView().findViewById<ContentContainer>(R.id.contentContainer)
            .setStatus(ContentStatus.CONTENT)
        viewModel.livePostList.observe(viewLifecycleOwner, Observer {
            // An empty list is never submitted, so an empty result leaves the rows already shown
            // in place.
            if (it.isNotEmpty()) {
                adapter.submitList(it)
            }
        })
    }

    private fun setNotifyBadge(badgeView: TextView, count: Long) {
        // Counts above zero draw a rounded badge with the formatted count; zero or negative clears
        // the drawable.
        if (count > 0) {
            val tip: TextDrawable = TextDrawable(
                TextHelper.formatCount(count),
                dpToPx(18),
                DisplayUtil.spToPx(10),
                TypefaceUtils.getTypeface(Typeface.BOLD),
                Color.WHITE,
                TextDrawable.SHAPE_ROUNDED_SQUARE,
                resources.getColor(R.color.main)
            )
            // Two or more digits get a wider badge: a count of 7 gives 18x18 dp, while a count of
            // 12 gives 24x18 dp.
            if (count >= 10) {
                tip.setBounds(0, 0, dpToPx(24), dpToPx(18))
            } else {
                tip.setBounds(0, 0, dpToPx(18), dpToPx(18))
            }
            badgeView.setCompoundDrawables(null, null, tip, null)
        } else {
            badgeView.setCompoundDrawables(null, null, null, null)
        }
    }

    // reports when the user scrolls down to the end of the list
    private fun setupScrollTracking() {
        requireView().findViewById<RecyclerView>(R.id.list)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Keeps the dy of the most recent scroll callback, so the idle check knows whether
                // the last movement was downward.
                var lastDy = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    lastDy = dy
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The check runs only when
                    // scrolling settles after a downward move (lastDy > 0), and it can fire again
                    // on each later settle near the end.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastDy > 0) {
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        val childCount = manager.childCount
                        val itemCount = manager.itemCount
                        // The childCount check matters on an empty list: itemCount 0 makes the
                        // target -1, and findLastVisibleItemPosition also returns -1, which would
                        // pass without the guard. With 20 items, a last visible position of 19
                        // counts as reaching the end.
                        if (childCount > 0 && manager.findLastVisibleItemPosition() >= itemCount - 1) {
                            trackNoMore()
                        }
                    }
                }
            })
    }

    /**
     * Decides how submitList diffs old and new rows: posts match by id, while any two entry
     * models, or any two group-strip models, count as the same row.
     */
    class PostDiffCallback : DiffUtil.ItemCallback<Any>() {
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
            // Content equality rests on each model's equals, so a changed post with the same id is
            // rebound only if equals reports a difference.
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
            if (oldItem is FeedPostViewBinder.Model && newItem is FeedPostViewBinder.Model) {
                return oldItem.post.id == newItem.post.id
            } else if (oldItem is GroupActivityDelegate.Model && newItem is GroupActivityDelegate.Model) {
                return true
            } else if (oldItem is GroupFeedDelegate.Model && newItem is GroupFeedDelegate.Model) {
                return true
            }
            // Models of different classes never match, so a type change at a position is treated
            // as remove plus insert.
            return false
        }
    }

    /**
     * Used as the page key for every EventTracker call in this fragment.
     */
    override fun pageId(): String {
        return PAGE_ID
    }

    private fun trackNoMore() {
        EventTracker.sendBizOrder(pageId(), "e_group_homepage_nomore")
    }

    /**
     * A show needs three conditions: this is the first visible call for this instance, the stop
     * flag is false, and fewer than 3 shows are recorded. For example, with times at 2 the dialog
     * shows and 3 is stored; the next new fragment then skips it.
     */
    private fun showRuleDialogOnce() {
        if (!firstLoad) {
            return
        }
        firstLoad = false
        if (ruleDialogPref.get() != false) {
            return
        }
        // A missing stored count is treated as 0.
        val times: Int = showRuleDialogTimes.get() ?: 0
        if (times < 3) {
            val dialog = RuleDialog(requireActivity()) {
                ruleDialogPref.set(true)
            }
            dialog.show()
            showRuleDialogTimes.set(times + 1)
        }
    }

    /**
     * Scrolls to the top and turns the spinner on right away, before the view model reports
     * loading.
     */
    private fun refreshFeed() {
        requireView().findViewById<RecyclerView>(R.id.list).scrollToPosition(0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        viewModel.refresh()
    }

    private fun showRealNameTips() {
        if (UserUtils.isRealNameVerified(UserRepository.getCurrentUser())) {
            return
        }
        if (FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()) {
            return
        }

        if (TimeHelper.isSameDay(viewModel.realNameTipData.get(), TimeUtils.now())) {
            return
        }
        viewModel.realNameTipData.set(TimeUtils.now())
        val highlightOptions = HighlightOptions.Builder().setOnClickListener(View.OnClickListener {
            it.performClick()
            requireView().findViewById<CreatePostView>(R.id.to_publish).performClick()
        }).build()
        highlightOptions.relativeGuide = RealNameTipsGuide(R.layout.group_real_name_verity_tips, Gravity.TOP, dpToPx(8))
        val guidePage = GuidePage.newInstance().setEverywhereCancelable(true)
            .addHighLight(requireView().findViewById<CreatePostView>(R.id.to_publish), highlightOptions)
            .setBackgroundColor(resources.getColor(R.color.transparent_vip_tip))
        NewbieGuide.with(activity).setLabel("group_real_name_verity_tip").alwaysShow(true).addGuidePage(guidePage)
            .setOnGuideChangedListener(EmptyTipsListener()).show()
    }

    class RealNameTipsGuide(layoutId: Int, gravity: Int, offset: Int) :
        RelativeGuide(layoutId, gravity, offset) {
        override fun onLayoutInflated(view: View?, controller: Controller?) {

        }
    }

    class EmptyTipsListener() : OnGuideChangedListener {
        override fun onShowed(controller: Controller?) {

        }

        override fun onRemoved(controller: Controller?) {

        }
    }

    companion object {
        /**
         * Page key returned by pageId and sent with every tracking event from this screen.
         */
        const val PAGE_ID = "p_group_homepage"

        @JvmStatic
        fun newInstance(): GroupFeedFragment {
            return GroupFeedFragment()
        }
    }
}
