/*
 * Shows a two-column grid of user cards with a bottom button that sends users who aren't VIP to
 * the VIP purchase screen. setUsers does all the wiring: it feeds the list to a PicksAdapter,
 * wraps that adapter in a HeaderFooterAdapter, installs it on the list, sets the button's click
 * handler and adds a blank footer.
 */
package com.weltelor.x.main.recommends.picks

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.DialogHelper
import com.weltelor.vip.MVipBuyAct
import kotlinx.android.synthetic.main.picks_ad_layout.view.*
import v.recycler.HeaderFooterAdapter
import app.ui.viewutil.DisplayUtil

/**
 * 精选专区广告位
 */
class PicksAdLayout @JvmOverloads constructor(val activity: Activity, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(activity, attrs, defStyleAttr)  {
    init {
        LayoutInflater.from(activity).inflate(R.layout.picks_ad_layout, this, true)
    }

    /**
     * Each call builds a new layout manager and adapter and replaces the click listener, so
     * calling it again fully rebuilds the list.
     */
    fun setUsers(users: List<User>) {
        val layoutManager = GridLayoutManager(context, 2)
        var adapter = PicksAdapter()
        adapter.setUsers(users)
        val headAndFooterAdapter = HeaderFooterAdapter(adapter)
        list.run {
            setLayoutManager(layoutManager)
            setItemAnimator(null)
            setAdapter(headAndFooterAdapter)
        }

        //下面的按钮
        bottom_btn.setOnClickListener {
            EventTracker.sendModuleClick("p_selected_view", "e_selectedpage_paybutton")
            // VIP users get a dialog for the current user; the force-unwrap assumes currentUser is
            // set whenever isVip returns true.
            if(UserUtils.isVip(UserRepository.currentUser)) {
                DialogHelper.show(activity, user = UserRepository.currentUser!!)
            } else {
                // Requires the hosting activity to be an XAct, or the cast throws.
                MVipBuyAct.start(context as XAct, 5)
            }
        }

        //设置footView
        val view = View(context)
        // A blank view 80dp tall, added as the footer so the last row of cards can scroll clear of
        // the area below.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(80f))
        view.layoutParams = layoutParams
        headAndFooterAdapter.addFooterView(view)
        headAndFooterAdapter.attachToRecyclerView(list)
    }
}
