/*
 * Binds a profile's basic-info card in a multitype RecyclerView list, covering job, education,
 * income with car and house, and hometown tags. onCreateViewHolder inflates the row and caches its
 * views in ProfileBaseInfoViewHolder. onBindViewHolder casts the row and item and hands them to
 * bind, which fills the tags from the Model's User and audit result. Every visibility that bind
 * changes is set on each path, so a recycled row carries nothing over from the previous item.
 * Whether the user has a red dot decides if the title group shows and whether the row is clickable
 * or swallows all touches.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.company
import com.weltelor.x.db.user.profile.educationText
import com.weltelor.x.db.user.profile.houseRemark
import com.weltelor.x.db.user.profile.ownsHouse
import com.weltelor.x.db.user.profile.ownsCar
import com.weltelor.x.db.user.profile.hasRedDot
import com.weltelor.x.db.user.profile.hometown
import com.weltelor.x.db.user.profile.income
import com.weltelor.x.db.user.profile.carRemark
import com.weltelor.x.db.user.profile.isCollegeEducated
import com.weltelor.x.db.user.profile.isMvip
import com.weltelor.x.db.user.profile.position
import com.weltelor.x.db.user.profile.readRedDot
import com.weltelor.x.db.user.profile.school
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isCompanyPositionOrSchoolRejected
import com.weltelor.x.view.ProfileItemMsgView
import me.drakeet.multitype.ItemViewBinder

/**
 * Both callbacks are optional: onClickItem is attached only to rows whose user has a red dot, and
 * onClickMsg fires when the message tip is tapped.
 */
class BasicInfoBinder(
    private val onClickItem: ((View) -> Unit)? = null,
    private val onClickMsg: ((Model) -> Unit)? = null,
) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Both casts assume the holder came from createHolder and the item is a Model; anything
        // else throws ClassCastException.
        bind(holder as ProfileBaseInfoViewHolder, item as Model)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        return createHolder(inflater, parent)
    }

    fun createHolder(inflater: LayoutInflater, parent: ViewGroup): ProfileBaseInfoViewHolder {
        val v = inflater.inflate(R.layout.rv_item_profile_baseinfo, parent, false)
        return ProfileBaseInfoViewHolder(v)
    }

    fun bind(holder: ProfileBaseInfoViewHolder, item: Model) {

        val context = holder.itemView.context
        val user = item.user
        val audit = item.audit

        // MVIP users get alternate left icons on all four tags, and the zeros leave the top, right
        // and bottom without drawables.
        holder.tagJob.setCompoundDrawablesWithIntrinsicBounds(
            if (user.isMvip) {
                R.drawable.profile_job_mvip
            } else {
                R.drawable.profile_job
            }, 0, 0, 0
        )
        holder.tagEdu.setCompoundDrawablesWithIntrinsicBounds(
            if (user.isMvip) {
                R.drawable.profile_edu_mvip
            } else {
                R.drawable.profile_edu
            }, 0, 0, 0
        )
        holder.tagIncome.setCompoundDrawablesWithIntrinsicBounds(
            if (user.isMvip) {
                R.drawable.profile_income_mvip
            } else {
                R.drawable.profile_income
            }, 0, 0, 0
        )
        holder.tagHouse.setCompoundDrawablesWithIntrinsicBounds(
            if (user.isMvip) {
                R.drawable.profile_house_mvip
            } else {
                R.drawable.profile_house
            }, 0, 0, 0
        )

        val company = user.company()
        val position = user.position()
        // If company and position are both empty, the job tag is hidden; if both are present, they
        // are joined with info_link2; if only one is present, it is shown alone, so company "A"
        // with no position shows just "A".
        if (company.isNullOrEmpty() && position.isNullOrEmpty()) {
            holder.tagJob.visibility = View.GONE
        } else if (!company.isNullOrEmpty() && !position.isNullOrEmpty()) {
            holder.tagJob.visibility = View.VISIBLE
            holder.tagJob.text = context.getString(R.string.info_link2, user.company(), user.position())
        } else {
            holder.tagJob.visibility = View.VISIBLE
            if (company.isNullOrEmpty()) {
                holder.tagJob.text = position
            } else {
                holder.tagJob.text = company
            }
        }

        // The school is prefixed to the education text only for college-educated users with a
        // non-empty school; otherwise only the education text shows.
        if (user.info.isCollegeEducated) {
            val school = user.school()
            if (!school.isNullOrEmpty()) {
                holder.tagEdu.text = context.getString(R.string.info_link2, user.school(), user.educationText())
            } else {
                holder.tagEdu.text = user.educationText()
            }
        } else {
            holder.tagEdu.text = user.educationText()
        }
        // The car and the house are appended in this order, so with both the text is
        // info_link2(info_link2(income, car), house).
        var incomeText = context.getString(R.string.swipe_card_income, user.income())
        if (user.ownsCar) {
            incomeText = context.getString(R.string.info_link2, incomeText, user.carRemark())
        }
        if (user.ownsHouse) {
            incomeText = context.getString(R.string.info_link2, incomeText, user.houseRemark())
        }
        holder.tagIncome.text = incomeText
        // The hometown goes in the house tag, formatted through profile_from.
        holder.tagHouse.text = context.getString(R.string.profile_from, user.hometown())

        // A rejected company, position or school shows the reject tip and hides the red dot even
        // if it is unread, so the two never show together.
        if (audit.isCompanyPositionOrSchoolRejected()) {
            holder.rejectTip.visibility = View.VISIBLE
            holder.redDot.visibility = View.GONE
        } else {
            holder.rejectTip.visibility = View.GONE
            if (user.hasRedDot && !user.readRedDot) {
                holder.redDot.visibility = View.VISIBLE
            } else {
                holder.redDot.visibility = View.GONE
            }
        }

        if (user.hasRedDot) {
            holder.group.visibility = View.VISIBLE
            // The holder and model are stored as view tags next to the click listener, and a null
            // onClickItem installs no listener.
            holder.itemView.setTag(R.id.view_holder, holder)
            holder.itemView.setTag(R.id.view_model, item)
            holder.itemView.setOnClickListener(onClickItem?.let { FunctionClickListener(it) })
            // Clears the touch-swallowing listener that a recycled row may keep from an earlier
            // bind without a red dot.
            holder.itemView.setOnTouchListener(null)
        } else {
            holder.group.visibility = View.GONE
            // Every touch is consumed, so the row neither clicks nor passes touches on.
            holder.itemView.setOnTouchListener(ConsumeTouchListener)
        }

        // Income, car and house text is hidden for singles-group relationships.
        if (item.isSinglesGroupRelationship) {
            holder.tagIncome.visibility = View.GONE
        } else {
            holder.tagIncome.visibility = View.VISIBLE
        }

        if (item.msgTip == null) {
            holder.msg.visibility = View.GONE
        } else {
            holder.msg.visibility = View.VISIBLE
            holder.msg.setTipText(item.msgTip)
            // The listener captures this item, so rebinding replaces it with the current one.
            holder.msg.setOnClickListener {
                onClickMsg?.invoke(item)
            }
        }
    }

    /**
     * Looks up each view that bind writes, once per inflated row.
     */
    class ProfileBaseInfoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tagJob: TextView = itemView.findViewById(R.id.profileTagJob)
        val tagEdu: TextView = itemView.findViewById(R.id.profileTagEdu)
        val tagIncome: TextView = itemView.findViewById(R.id.profileTagIncome)
        val tagHouse: TextView = itemView.findViewById(R.id.profileTagHouse)

        val group: Group = itemView.findViewById(R.id.profileBaseInfoTitleGroup)
        val redDot: View = itemView.findViewById(R.id.profileBaseInfoRedDot)
        val rejectTip: View = itemView.findViewById(R.id.profileBaseInfoRejectTip)

        val msg: ProfileItemMsgView = itemView.findViewById(R.id.rv_item_profile_baseinfo_msg)
    }

    /**
     * Row data: user and audit are mutable, and a null msgTip hides the message view.
     */
    data class Model(
        var user: User,
        var audit: AuditResp? = null,
        val isSinglesGroupRelationship: Boolean = false,
        val msgTip: String? = null,
    )

    private object ConsumeTouchListener : View.OnTouchListener {
        /**
         * Returns true for every event, marking it handled.
         */
        override fun onTouch(view: View, event: MotionEvent) = true
    }

}
