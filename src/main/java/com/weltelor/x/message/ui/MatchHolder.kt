/*
 * Shows one match row: an unread dot, a matchmaker badge, and the name, avatar, age/city/industry
 * line and VIP icon taken from a user LiveData. bind stores the match in currentMatch, and the
 * click listener and both observers read it when they run. The user observer is replaced on every
 * bind and removed in unbind. The dating-list observer is registered once per holder against the
 * fragment; later binds read that list's current value instead.
 */
package com.weltelor.x.message.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.dating.data.SmallDating
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Match
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.utils.image.resolveCityName
import com.weltelor.app.utils.withSizeEighth
import widget.VDraweeView
import app.ui.viewutil.DisplayUtil

class MatchHolder(val fragment: Fragment, parent: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.match_item, parent, false)) {

    /**
     * Reassigned on each bind. Observers read it at run time, so a late emission is checked
     * against the match now shown, not the one it was registered for.
     */
    private lateinit var currentMatch: Match

    private val avatar: VDraweeView = itemView.findViewById(R.id.image)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    private val infoView: TextView = itemView.findViewById(R.id.info)
    private val container: LinearLayout = itemView.findViewById(R.id.container)
    private val dotView: View = itemView.findViewById(R.id.iv_dot)
    private val matchmakerIcon: ImageView = itemView.findViewById(R.id.iv_matchmaker)

    private var userLiveData: LiveData<User>? = null
    private var userObserver: Observer<User>? = null
    /**
     * True when the dating list holds an entry whose otherUserID equals currentMatch.otherUserID.
     */
    private var hasDatingMatch = false
    private var dataObserver: Observer<List<SmallDating>>? = null

    fun bind(match: Match?) {
        if (match == null) return
        currentMatch = match

        if (match.unRead) {
            dotView.visibility = View.VISIBLE
        } else {
            dotView.visibility = View.INVISIBLE
        }

        // This reset means a null list value leaves false, not the previous match's result.
        hasDatingMatch = false
        if(dataObserver==null){
            dataObserver=Observer { smallDatings->
                hasDatingMatch= smallDatings.find { smallDating ->
                    smallDating.otherUserID==currentMatch.otherUserID
                }!=null

            }
            // The observer is registered with the fragment as owner, so it stops when the fragment
            // is destroyed. Later list changes recompute the flag for whatever match is bound at
            // that time.
            DatingRepository.getInstance().getSmallDatingsLive().observe(fragment,dataObserver!!)
        }else{
            // On a rebind the registered observer fires only on changes, so the current snapshot
            // is read directly.
            DatingRepository.getInstance().getSmallDatingsLive().value?.let {smallDatings->
                hasDatingMatch= smallDatings.find { smallDating ->
                    smallDating.otherUserID==currentMatch.otherUserID
                }!=null
            }
        }


        itemView.setOnClickListener(itemClickListener)

        // A new LiveData and observer are created on every bind. The old pair is removed only
        // through unbind.
        userLiveData = UserRepository.observeUserLiveData(match.otherUserID)
        userObserver = Observer {
            // Emissions for any user other than the current match are ignored.
            if (it != null && currentMatch.otherUserID == it.id) {
                nameView.text = it.info?.name
                XApp.imageLoader.load(avatar, UserUtils.getAvatarUrl(it)?.withSizeEighth())

                val residence = it.info?.life?.residence.resolveCityName()
                // For example, with age 28 and no resolvable residence, the line reads "28岁 · "
                // followed by the industry. With a residence, "来自" and the city name are inserted
                // in the middle.
                if (residence == null) {
                    infoView.text = "${it.info?.age}岁 · ${it.info?.job?.industry}"
                } else {
                    infoView.text = "${it.info?.age}岁 · 来自${residence} · ${it.info?.job?.industry}"
                }

                //标记VIP用户
                if (UserUtils.isVip(it)) {
                    // setCompoundDrawables draws using the drawable's own bounds, so the icon is
                    // sized to an 18dp square with 6dp of padding from the name.
                    val drawable: Drawable = itemView.context.resources.getDrawable(R.drawable.icon_mvip)
                    drawable.setBounds(0, 0, DisplayUtil.dpToPx(18f), DisplayUtil.dpToPx(18f))
                    nameView.setCompoundDrawables(null, null, drawable, null)
                    nameView.compoundDrawablePadding = DisplayUtil.dpToPx(6f)
                } else {
                    // The holder is reused, so the icon must be cleared explicitly or a non-VIP
                    // user would keep the previous row's badge.
                    nameView.setCompoundDrawables(null, null, null, null); }
            }
        }
        userLiveData!!.observe(fragment, userObserver!!)

        if (match.source == Match.MATCH_SOURCE_CREATEDBY_MATCHMAKER) {
            matchmakerIcon.visibility = View.VISIBLE
        } else {
            matchmakerIcon.visibility = View.INVISIBLE
        }
    }

    private val itemClickListener: View.OnClickListener = View.OnClickListener {
            // The click opens the profile of whatever match was last bound. It needs the view's
            // context to be an XAct.
            ProfileAct.startProfileById(it.context as XAct, currentMatch.otherUserID)
    }

    /**
     * Null checks make a second call, or a call before any bind, do nothing. Only the user
     * observer is detached here.
     */
    fun unbind() {
        if (userLiveData != null) {
            userLiveData!!.removeObserver(userObserver!!)
            userLiveData = null
            userObserver = null
        }
    }
}
