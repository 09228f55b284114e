/*
 * Shows the list of people the current user has liked, and tracks which area scene is on screen.
 * The like data from RelationshipRepository drives three things: empty page versus list, the VIP
 * flag passed to the adapter, and a scene code that is sent as a module-view event. Activity
 * LiveData from UserActivityRepo only refreshes the adapter. The viewModel's user stream opens
 * identity verification. Activity times are reloaded at setup, and again when the page becomes
 * visible if more than five minutes of server time have passed since the last stamp.
 */
package com.weltelor.like.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.common.useractive.repo.UserActivityRepo
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.like.SingleUserViewModel
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.utils.image.skipFirst
import com.garvolia.common.android.j.prefs.DatePreference
import org.json.JSONObject
import java.util.Date

class MyLikeFragment : BaseFragment() {
    companion object {
        const val TAG = "MyLikeFragment"
        const val PAGE_ID = "p_like_view"

        @JvmStatic
        fun newInstance(): MyLikeFragment = MyLikeFragment()
    }

    lateinit var viewModel: SingleUserViewModel
    /**
     * The VIP flag of the previous emission. It starts false, so a first emission with VIP counts
     * as a switch.
     */
    private var lastState = false

    /**
     * -1 until data arrives. After that, 0 means a non-VIP list, 1 a VIP list and 2 the empty
     * page; onVisible resends this value.
     */
    private var showAreaScene = -1

    private val adapter = LikeAdapter(this)

    /**
     * A persisted stamp of the last activity load. Its default of Date(0) makes the first
     * onVisible check exceed five minutes and load.
     */
    var refreshActiveDate: DatePreference = DatePreference("refresh_my_like_user_active_date", Date(0))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.my_like_frag, container, false)


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // viewModel must be set before observeUserActive reads viewModel.user, or the lateinit
        // access throws.
        initViewModel()
        setupList()
        observeUserActive()
        // The matchmaker-VIP value is sent as the string "1" or "0". like_view_from is the number
        // 1 when the flower like view is enabled, else 2.
        pageHelper.setPageExtras(JSONObject().apply {
            put("is_matchmaker_vip", if (UserUtils.isMatchmakerVip(UserRepository.getCurrentUser())) "1" else "0")
            put("like_view_from", if (ExperimentFlags.isFlowerLikeViewEnabled) 1 else 2)
        })
    }


    private fun initViewModel() {
        viewModel = getViewModel(SingleUserViewModel::class.java)
    }

    private fun observeUserActive() {
        // skipFirst drops the value already held, so the adapter refreshes only on later changes.
        UserActivityRepo.getInstance().myLikeLiveData.skipFirst().observe(viewLifecycleOwner, Observer {
            adapter.refresh()
        })

        // Each emitted user opens identity verification tagged FROM_SEND_FLOWER. The fade_in
        // animation is used on exit. activity!! throws if the fragment is detached.
        viewModel.user.observe(viewLifecycleOwner, Observer {
            activity!!.startActivity(AloneIdCardVerityAct.createIntent(activity!!, "FROM_SEND_FLOWER", it))
            activity!!.overridePendingTransition(0, R.anim.fade_in)
        })
    }

    private fun setupList() {
        setupEmptyView()
        val spanCount = 1
        val layoutManager = GridLayoutManager(activity, spanCount)
        // Ordinary items return the local spanCount and heads or footers return the manager's span
        // count. Both are 1 here, so every cell fills its row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = adapter.getItemViewType(position)
                // head and footer view types take the whole row
                if (viewType != LikeAdapter.TYPE_HEAD && viewType != LikeAdapter.TYPE_FOOTER) {
                    return spanCount
                } else {
                    return layoutManager.spanCount
                }
            }
        }
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        list.layoutManager = layoutManager
        // Null disables item animations when lists are swapped.
        list.itemAnimator = null
        list.adapter = adapter
        RelationshipRepository.getLikeViewData().observe(viewLifecycleOwner, Observer {
            val vip = it.isMVip
            val innerSize = it.list?.size ?: 0
            // A list with zero or one entry is shown as the empty page, with scene 2.
            if (innerSize <= 1) {
                // The event is sent only while the page is visible; otherwise onVisible sends the
                // stored scene later.
                if (isLazyVisible) {
                    EventTracker.sendModuleView(PAGE_ID, "e_like_show_area", arrayMapOf("like_show_area_scene" to 2))
                }
                showAreaScene = 2
                requireView().findViewById<View>(R.id.empty_page).visibility = View.VISIBLE
                adapter.submitList(null)
            } else {
                val list = it.list
                if (list != null) {
                    // 数据有更新
                    adapter.setVip(vip)
                    requireView().findViewById<View>(R.id.empty_page).visibility = View.GONE
                    if (vip) {
                        if (isLazyVisible) {
                            EventTracker.sendModuleView(PAGE_ID, "e_like_show_area", arrayMapOf("like_show_area_scene" to 1))
                        }
                        showAreaScene = 1
                    } else {
                        if (isLazyVisible) {
                            EventTracker.sendModuleView(PAGE_ID, "e_like_show_area", arrayMapOf("like_show_area_scene" to 0))
                        }
                        showAreaScene = 0
                    }
                    requireView().findViewById<FrameLayout>(R.id.my_like_frag).apply {
                        setBackgroundColor(this@MyLikeFragment.resources.getColor(R.color.grey_white2))
                    }
                    // When the VIP flag flips, the adapter is refreshed after the diff commits.
                    // Switching to VIP also scrolls to the top. For example, false then true gives
                    // a refresh plus scroll to 0.
                    if (lastState != vip) {
                        if (vip) {
                            adapter.submitList(list, {
                                adapter.refresh()
                                layoutManager.scrollToPosition(0)
                            })
                        } else {
                            adapter.submitList(list, {
                                adapter.refresh()
                            })
                        }
                    } else {
                        adapter.submitList(list)
                    }
                }
            }
            // Updated on every emission, including empty ones, so the next switch compares against
            // the latest state.
            lastState = vip
        })

        // Loads activity times once at setup and stamps the server time on completion. A following
        // onVisible within five minutes then skips its own reload.
        registerActiveCallback()
    }

    private fun setupEmptyView() {
        // The second empty-page button stays hidden in every case.
        val button = requireView().findViewById<TextView>(R.id.empty_btn2)
        button.visibility = View.GONE

        UserRepository.getCurrentUserLiveData().observe(viewLifecycleOwner, Observer {
            // Users with life photos get only the title and text. Users without them also get an
            // upload button that opens their profile on the life-photo section.
            if (UserUtils.hasLifePhotos(it)) {
                requireView().findViewById<TextView>(R.id.empty_title).text = "暂时没有喜欢的人"
                requireView().findViewById<TextView>(R.id.empty_text).text = "被你喜欢过的人会出现在这里哦"
                requireView().findViewById<TextView>(R.id.empty_btn1).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.empty_title).text = "暂时没有喜欢的人"
                requireView().findViewById<TextView>(R.id.empty_text).text = "上传3张以上「我的生活」，发出喜欢后被回应的几率会增加2倍哦！"
                requireView().findViewById<TextView>(R.id.empty_btn1).run {
                    visibility = View.VISIBLE
                    text = "立即上传"
                    setOnClickListener {
                        activity!!.startActivity(MyProfileAct.IntentBuilder.createIntent(activity!!, openLifePhotos = true))
                    }
                }
            }
        })
    }

    override fun onVisible() {
        super.onVisible()
        // Repeats the scene event on each visible transition once data has arrived; -1 means
        // nothing to report.
        if (showAreaScene != -1) {
            EventTracker.sendModuleView(PAGE_ID, "e_like_show_area", arrayMapOf("like_show_area_scene" to showAreaScene))
        }

        // For example, a stamp of 10:00 and a server time of 10:07 give 7 > 5, so times reload and
        // the stamp becomes 10:07.
        if (TimeHelper.minutesBetween(refreshActiveDate.get(), HeaderInterceptor.getServerTime()) > 5) {
            UserActivityRepo.getInstance().loadLikeActiveTimes()
            refreshActiveDate.set(HeaderInterceptor.getServerTime())
        }
    }

    private fun registerActiveCallback() {
        UserActivityRepo.getInstance().loadMyLikeActiveTimes {
            refreshActiveDate.set(HeaderInterceptor.getServerTime())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun pageId(): String = PAGE_ID
}
