/*
 * Shows a list of same-city users with an optional purchase card on top. setData inserts a blank
 * User at index 0 whenever rest is above zero. That position then maps to VIEW_TYPE_AD and every
 * other position maps to VIEW_TYPE_USER, while the item count is just the size of the user list.
 * The view holder binds each row either as a seat counter that opens SameCityBuyAct or as a
 * profile card that opens SameProfileAct. It sends tracking events for clicks and for each bound
 * user card.
 */
package com.weltelor.x.main.recommends.sameCity

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.arrayMapOf
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.db.user.profile.hasHouse
import com.weltelor.x.network.api.body.SameCityResp
import com.weltelor.x.same.SameProfileAct
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.ImageUrls
import com.weltelor.app.utils.dpToPx
import com.weltelor.vip.SameCityBuyAct
import kotlinx.android.extensions.LayoutContainer
import widget.VDraweeView

class SameCityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as SameCityViewHolder, position)
    }

    /**
     * Null until setData is called; getItemCount then returns 0, so the methods that use data!!
     * are not reached.
     */
    private var data: SameCityResp? = null
    fun setData(data: SameCityResp) {
        // The blank user only fills the slot of the purchase card, and its fields are not read
        // there; with rest 3 and two users the list has three items: card, user, user.
        if (data.rest > 0) {
            if (data.users.isNullOrEmpty()) {
                // With no users, the card is the only item.
                data.users = arrayListOf(User())
            } else {
                data.users = data.users!!.toMutableList().apply { add(0, User()) }
            }
        }
        this.data = data

        // The whole list is redrawn because the first item may appear or disappear between calls.
        notifyDataSetChanged()
    }

    companion object {
        private val VIEW_TYPE_AD = 0
        private val VIEW_TYPE_USER = 1
    }

    fun createHolder(parent: ViewGroup, viewType: Int): SameCityViewHolder {
        return when (viewType) {
            // Both view types use SameCityViewHolder; only the inflated layout differs.
            VIEW_TYPE_AD -> SameCityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.same_city_ad_item, parent, false))
            else -> SameCityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.same_city_card_item, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return data?.users?.size ?: 0
    }

    fun bindHolder(holder: SameCityViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // Seats count as untaken when rest equals total; for the card at position 0 the user
        // passed is the blank placeholder.
        holder.bind(viewType,
                data?.total ?: 0,
                data?.rest ?: 0,
                (data!!.rest == data!!.total),
                data!!.users!![position])
    }

    override fun getItemViewType(position: Int): Int {
        // Must match setData: the card exists only when rest > 0 and always sits at position 0.
        if (data!!.rest > 0 && position == 0) {
            return VIEW_TYPE_AD
        } else {
            return VIEW_TYPE_USER
        }
    }

    class SameCityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun bind(viewType: Int, total: Int, restCount: Int, noSeatsTaken: Boolean, user: User) {
            when (viewType) {
                VIEW_TYPE_AD -> {
                    itemView.setOnClickListener {
                        SameCityBuyAct.start(itemView.context as Activity)
                        EventTracker.sendModuleClick("p_starclub", "e_starclub_buy_entrance")
                    }
                    // When no seat is taken, a fixed message replaces the counter.
                    if (noSeatsTaken) {
                        itemView.findViewById<TextView>(R.id.remain_info).setText("获得首位展示")
                    } else {

                        // The span offsets below assume a fixed five-character prefix, ending in a
                        // space, before the counts.
                        val content = "当前仅剩 ${restCount}/${total} 席"

                        val spannable = SpannableString(content)
                        // Digit counts are worked out by range up to four digits, e.g. 7 gives 1
                        // and 42 gives 2.
                        val restCountLen = if (restCount < 10) {
                            1
                        } else if (restCount < 100) {
                            2
                        } else if (restCount < 1000) {
                            3
                        } else {
                            4
                        }
                        val totalLen = if (total < 10) {
                            1
                        } else if (total < 100) {
                            2
                        } else if (total < 1000) {
                            3
                        } else {
                            4
                        }
                        // Highlights the remaining count and enlarges the whole "rest/total" part
                        var colorSpan = ForegroundColorSpan(itemView.context.resources.getColor(R.color.text_color_yellow))
                        // With rest 3 and total 20 the counter reads 3/20, and the colour span
                        // covers indices 5 to 6, just the 3.
                        spannable.setSpan(colorSpan, 5, 5 + restCountLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // The end is 6 + 1 + 2 = 9 for 3/20, where the extra 1 takes in the slash,
                        // so the whole count pair is enlarged.
                        spannable.setSpan(AbsoluteSizeSpan(18.dpToPx()), 5, 6 + restCountLen + totalLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        itemView.findViewById<TextView>(R.id.remain_info).setText(spannable)
                    }
                }
                else -> {
                    // A view event is sent each time a user card is bound, so rebinding while
                    // scrolling sends it again.
                    EventTracker.sendModuleView("p_starclub", "e_starclub_user", arrayMapOf("star_user_id" to user.id.toString()))
                    itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener {
                        (itemView.context as XAct).startActivity(SameProfileAct.createIntent(itemView.context, user))
                        EventTracker.sendModuleClick("p_starclub", "e_starclub_user", arrayMapOf("star_user_id" to user.id.toString()))
                    }
                    // If either the avatar url or its quarter-size variant is null, the image view
                    // is not touched.
                    UserUtils.avatarUrl(user)?.let {
                        ImageUrls.withSizeQuarter(it)?.let { url->
                            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.image), url)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.name).setText(user.info?.name)
                    // The location segment is added only when UserUtils.getLocation returns a
                    // non-empty value.
                    if (UserUtils.getLocation(user).isNullOrEmpty()) {
                        itemView.findViewById<TextView>(R.id.info).text = "${user.info?.age}岁·${user.info?.height}cm"
                    } else {
                        itemView.findViewById<TextView>(R.id.info).text = "${user.info?.age}岁·${user.info?.height}cm·${UserUtils.getLocation(user)}"
                    }
                    // Income is shown with a per-year suffix.
                    itemView.findViewById<TextView>(R.id.income).setText("${UserUtils.getIncome(user)}/年")
                    // House and car labels are set to VISIBLE or GONE on every bind, so a reused
                    // view never keeps a label from the previous user.
                    if (user.info?.wealth?.house.hasHouse())
                    {
                        itemView.findViewById<TextView>(R.id.houseInfo).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.houseInfo).setText("有房")
                    }
                    else
                    {
                        itemView.findViewById<TextView>(R.id.houseInfo).visibility = View.GONE
                    }

                    if (UserUtils.hasCar(user))
                    {
                        itemView.findViewById<TextView>(R.id.carInfo).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.carInfo).setText("有车")
                    }
                    else
                    {
                        itemView.findViewById<TextView>(R.id.carInfo).visibility = View.GONE
                    }
                }
            }
        }
    }
}
