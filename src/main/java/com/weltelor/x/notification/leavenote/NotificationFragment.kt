/*
 * Shows the message center by combining the received-like count with the stored active
 * notifications, adding a banner row when the count is positive, and titling the first row of each
 * time group. The result goes to a MultiTypeAdapter through DiffUtil, and the notifyType of each
 * item picks its binder. When the page becomes invisible, every notification is marked as
 * impressed on a background executor.
 */
package com.weltelor.x.notification.leavenote

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.main.MainAct
import com.weltelor.x.notification.data.Notification
import com.weltelor.x.notification.data.NotificationDiffCallback
import com.weltelor.x.notification.adapter.NotificationAdapter
import com.weltelor.x.notification.adapter.NotificationDelegate
import com.weltelor.x.notification.adapter.SeeBannerAdapter
import com.weltelor.x.notification.repo.NotificationRepository
import com.weltelor.app.utils.TaskExecutor
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.image.combineLatest
import io.reactivex.functions.Action
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONObject
import app.ui.viewutil.ViewUtils

class NotificationFragment : BaseFragment() {

    private lateinit var adapter: MultiTypeAdapter
    /**
     * The list the adapter last showed, kept as the old side of the next diff.
     */
    private var notifications: List<Notification> = arrayListOf()
    /**
     * Size of the previous list, compared with the new size to decide whether to scroll to the
     * top.
     */
    private var lastItemCount = 0

    override fun pageId() = PAGE_ID

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification_frag, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()
        // Uses the message count from MainAct's view model only when hosted there, and 0
        // otherwise; the value is recorded in the page extras.
        val newMessages: Long = if (activity is MainAct) (activity as MainAct).viewModel.messageCount.value ?: 0 else 0
        val extras = JSONObject()
        extras.put("new_message_number", newMessages)
        pageHelper.pageExtras = extras
    }

    private fun initViews() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.main_action_message)
        // From API 24 the toolbar is pushed below the status bar by a top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val lp = toolbar.layoutParams as ViewGroup.MarginLayoutParams
            lp.topMargin = ViewUtils.getStatusBarHeight()
        }
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.list)
        // With no item animator, diff updates apply without animation.
        recyclerView.itemAnimator = null
        adapter = MultiTypeAdapter().apply {
            // One Notification class is bound by three binders, and the linker picks one for each
            // item from its notifyType.
            register(Notification::class.java)
                .to(NotificationAdapter(), NotificationDelegate(), SeeBannerAdapter(this@NotificationFragment))
                .withClassLinker { _, n ->
                    when (n.notifyType) {
                        Notification.TYPE_SEE_BANNER -> SeeBannerAdapter::class.java
                        // Group notifications of the two listed GroupNotify types use
                        // NotificationDelegate, and all others use NotificationAdapter;
                        // groupNotify must be non-null for this type or the !! throws.
                        Notification.TYPE_GROUP_NOTIFY -> if (n.groupNotify!!.notifyType in arrayOf(GroupNotify.NOTIFY_TYPE_PINGLUN, GroupNotify.NOTIFY_TYPE_REPLY)) NotificationDelegate::class.java else NotificationAdapter::class.java
                        Notification.TYPE_NOTE, Notification.TYPE_NOTE_FLOWER -> NotificationDelegate::class.java
                        else -> NotificationAdapter::class.java
                    }
                }
        }
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Both values are forced non-null, so the block assumes each source has produced a value.
        combineLatest(
            RelationshipRepository.getReceivedLikeCountLive(),
            NotificationRepository.getNotifications()
        ) { count, list -> count!! to list!! }
            .observe(viewLifecycleOwner) { (count, list) ->
                val mutableList = list.toMutableList()
                // The banner is a row made only in memory; for example, a like count of 3 with 5
                // stored notifications gives 6 rows, the banner first.
                if (count > 0) mutableList.add(0, Notification(notifyType = Notification.TYPE_SEE_BANNER))
                // Titles are set before the list is shown, so the adapter binds them.
                assignSectionTitles(mutableList)
                showNotifications(mutableList)
            }
    }

    private fun showNotifications(value: List<Notification>) {
        // The empty page shows only when there are no rows at all, banner included.
        if (value.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.emptyPage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.emptyPage).visibility = View.GONE
        }
        val oldList = notifications
        notifications = value
        adapter.items = notifications
        // The adapter items are replaced first, then the diff against the previous list is
        // dispatched so only changed rows rebind; true turns on move detection.
        val diffCallback = NotificationDiffCallback(notifications, oldList)
        val diffResult = DiffUtil.calculateDiff(diffCallback, true)
        diffResult.dispatchUpdatesTo(adapter)
        // Scrolls only when the list grew: going from 4 to 5 rows scrolls, and 5 to 5 or 5 to 4
        // does not.
        if (notifications.size > lastItemCount) {
            scrollToTopIfNeeded()
        }
        lastItemCount = notifications.size
    }

    private fun scrollToTopIfNeeded() {
        // Skips the first fill, when lastItemCount is still 0; the scroll runs 50 ms later and is
        // registered with addDisposable.
        if (adapter.itemCount != 0 && lastItemCount != 0) {
            addDisposable(scheduleDelayedAction(Action {
                requireView().findViewById<RecyclerView>(R.id.list).layoutManager?.scrollToPosition(0)
            }, 50L))
        }
    }

    /**
     * Titles only the first item of each group in list order: unseen, today, this week, older.
     * Checks run in that order, so an unseen item from today gets only the unseen title. The
     * banner is skipped, and items are changed in place.
     */
    private fun assignSectionTitles(list: List<Notification>) {
        var assigned = false
        var todayDone = false
        var weekDone = false
        var historyDone = false
        for (n in list) if (n.notifyType != Notification.TYPE_SEE_BANNER) {
            when {
                !n.impression -> if (!assigned) {
                    n.notifyTitle = "新消息"
                    assigned = true
                }
                TimeHelper.isToday(n.createdTime) -> if (!todayDone) {
                    n.notifyTitle = "本日"
                    todayDone = true
                }
                TimeHelper.isSameWeek(n.createdTime) -> if (!weekDone) {
                    n.notifyTitle = "本周"
                    weekDone = true
                }
                else -> if (!historyDone) {
                    n.notifyTitle = "历史消息"
                    historyDone = true
                }
            }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // Runs off the main thread because Room refuses queries on it by default.
        TaskExecutor.execute { NotificationRepository.markAllImpressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "NotificationFragment"
        const val PAGE_ID = "p_message_center"

        @JvmStatic
        fun newInstance() = NotificationFragment()
    }
}
