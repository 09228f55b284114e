/*
 * Shows the user's datings in a pull-to-refresh list fed by the DatingRepository singleton. A
 * reload starts from swipe-to-refresh or from emissions of the repository's dialog-visibility and
 * status-list LiveData. Each load subscribes to getDatings and marks datings whose other user has
 * an updated status entry. It then moves urgent datings to the front, flags count-downs and hands
 * the list to DatingAdapter. statusList is shared between the status observer, which writes it,
 * and showDatings, which reads it.
 */
package com.weltelor.x.dating.ui

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingStatusEntity
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.TimeHelper
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.dating_frag.*
import java.util.Collections

class DatingFragment: BaseFragment() {

    companion object {
        private const val TAG = "DatingFragment"
        @JvmStatic
        fun newInstance() = DatingFragment()

    }

    private lateinit var adapter: DatingAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private var datingList: List<Dating>? = null
    var disposable: Disposable? = null
    /**
     * Holds the latest status list from observeStatus; while it is null, showDatings leaves every
     * dating's updated flag unchanged.
     */
    var statusList: List<DatingStatusEntity>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dating_frag, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        datingToolbar.title = getString(R.string.main_action_appointment)

        // Any emission reloads, whatever its Boolean value; bound to viewLifecycleOwner, so it
        // stops with the view.
        DatingRepository.getInstance().getDialogVisible().observe(viewLifecycleOwner, Observer<Boolean> {
            loadDatings()
        })

        adapter = DatingAdapter(this)
        layoutManager = LinearLayoutManager(activity)
        list.layoutManager = layoutManager
        list.itemAnimator = null
        list.adapter = adapter
        // The spinner stays on until a load finishes, and a load starts only from a LiveData
        // emission or a swipe.
        refresh.isRefreshing = true
        refresh.setOnRefreshListener {
            loadDatings()
        }

        observeStatus()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //增加 Toolbar 的 MarginTop
            val layoutParams = datingToolbar.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.topMargin = ViewUtils.getStatusBarHeight()
        }

    }

    private fun loadDatings() {
        addDisposable(DatingRepository.getInstance().getDatings()
                .subscribe(Consumer<List<Dating>> {
                    refresh.isRefreshing = false
                    it?.run {
                        // The 8dp top padding is added once, on the first non-empty result, and
                        // the paddingTop check stops it being added again; an empty result later
                        // does not remove it.
                        if (it.isNotEmpty() && list.paddingTop == 0) {
                            list.setPadding(0, DisplayUtil.dpToPx(8f), 0, 0)
                        }
                        if (it.isEmpty()) {
                            // The empty flag is only ever set to true in this class, never back to
                            // false.
                            adapter.setShowEmpty(true)
                        }
                        showDatings(it)
                    }
                }, Consumer<Throwable> {
                    refresh.isRefreshing = false
                    ToastUtil.showShortToast("")
                }))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            requestRefresh()
        }
    }

    override fun onVisible() {
        if (!isLazyVisible) {
            requestRefresh()
        }
        super.onVisible()
    }

    override fun onResume() {
        super.onResume()
        if (!isLazyVisible) {
        }
    }


    /**
     * Only clears the repository's dating status; any reload comes through the LiveData observers,
     * not from here.
     */
    private fun requestRefresh() {
        DatingRepository.getInstance().clearDatingStatus()
    }

    /**
     * 监听对方约会状态
     */
    private fun observeStatus() {
        // Observed with the fragment itself rather than the view lifecycle; every emission
        // replaces statusList and triggers a fresh load.
        DatingRepository.getInstance().getDatingStatusList().observe(this, Observer<List<DatingStatusEntity>> {
            statusList = it
            loadDatings()
        })
    }

    private fun showDatings(list: List<Dating>?) {
        if (list != null) {
            statusList?.run {
                list.forEach { dating ->
                    val status = this.find { it.otherUserID == dating.datingUserID && it.updated == true }
                    // True only when a status entry has the same user id and updated == true; a
                    // dating with no matching entry is reset to false.
                    dating.updated = status != null
                }
            }
            // Sorts the passed list in place, so the adapter receives the sorted order.
            sortDatings(list)

            for (item in list) {
                if (item.dating!!.status == 300) {
                    val millisToStart = TimeHelper.millisBetween(HeaderInterceptor.currentDate, item.dating?.datingStart)
                    // 900000 ms is 15 minutes: a status-300 dating whose start is 600000 ms away
                    // is flagged, one 1200000 ms away is not.
                    if (millisToStart <= 900000) {
                        item.isNeedCountDown = true
                    }
                }
            }
            datingList = list
            // Read before setDatings, because the new data can move the first visible position.
            val atTop = isListAtTop
            adapter.setDatings(list)
            //如果之前在第一条, 那么自动滚动到第一条
            if (atTop) {
                scrollToTop()
            }
        }
    }

    private val isListAtTop: Boolean
        get() {
            val pos = layoutManager.findFirstCompletelyVisibleItemPosition()
            // An empty list yields no valid position, so this is false.
            return pos == 0
        }

    private fun scrollToTop() {
        if (adapter.itemCount == 0) return
        layoutManager.scrollToPosition(0)
    }

    private fun sortDatings(list: List<Dating>) {
        Collections.sort(list, DatingComparator)
    }

    private object DatingComparator : Comparator<Dating> {
        override fun compare(o1: Dating, o2: Dating) = compareDatings(o1, o2)
        /**
         * Puts an item first if it has status 500, or status 300 and a start at most 15 minutes
         * away. Only o1 first gives -1, only o2 first gives 1, and both or neither give 0.
         * Example: o1 status 500 and o2 status 100 give -1. Collections.sort is stable, so datings
         * in the same group keep their loaded order.
         */
        fun compareDatings(o1: Dating, o2: Dating): Int {
            val firstStatus = o1.dating!!.status
            // Read once, so both datings are measured against the same time.
            val now = HeaderInterceptor.currentDate
            // Two datings that both come first compare equal, so the order stays consistent.
            var firstComesFirst = false
            when (firstStatus) {
                300 -> {
                    val millisToStart = TimeHelper.millisBetween(now, o1.dating?.datingStart)
                    if (millisToStart <= 900000) {
                        firstComesFirst = true
                    }
                }
                500 -> firstComesFirst = true
            }

            val secondStatus = o2.dating!!.status
            when (secondStatus) {
                300 -> {
                    val millisToStart = TimeHelper.millisBetween(now, o2.dating?.datingStart)
                    //在开始前15分钟内
                    if (millisToStart <= 900000) {
                        return if (firstComesFirst) 0 else 1
                    }
                }
                500 -> {
                    return if (firstComesFirst) 0 else 1
                }
            }
            return if (firstComesFirst) -1 else 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun pageId(): String {
        return "p_dating_list_view"
    }

}
