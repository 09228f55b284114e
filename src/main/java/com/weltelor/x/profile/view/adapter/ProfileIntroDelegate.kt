/*
 * Binds the self-introduction row of a profile list for the multitype RecyclerView adapter. Each
 * bind sets the introduce text and shows a reject tip when the audit reports the description as
 * rejected. Whether the row is interactive depends on whether the user is the current one. The own
 * profile gets an arrow and an ItemClickListener around onClickItem, while another user's row
 * swallows all touches. An optional message tip view is shown only when msgTip is non-null, and it
 * passes the whole model to onClickMsg when clicked.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isDescriptionRejected
import com.weltelor.x.view.ProfileItemMsgView
import me.drakeet.multitype.ItemViewBinder

class ProfileIntroDelegate(private val onClickItem: ((View) -> Unit)? = null, private val onClickMsg: ((Model) -> Unit)? = null) : ItemViewBinder<ProfileIntroDelegate.Model, ProfileIntroDelegate.ProfileIntroHolder>() {
    data class Model(var user: User, var audit: AuditResp? = null, val msgTip: String? = null)

    override fun onBindViewHolder(holder: ProfileIntroHolder, item: Model) {
        val user = item.user
        val audit = item.audit
        holder.profileIntroduce.text = UserUtils.introduceText(user)
        /**
         * audit may be null, and isDescriptionRejected is called on the nullable value directly,
         * so the extension must accept a null receiver.
         */
        if (audit.isDescriptionRejected()) {
            holder.rejectTip.visibility = View.VISIBLE
        } else {
            holder.rejectTip.visibility = View.GONE
        }
        if (UserUtils.isMe(user)) {
            holder.profileIntroduceArrow.visibility = View.VISIBLE
            // The click callback receives only the View, so these tags let it recover the holder
            // and the model.
            holder.itemView.setTag(R.id.view_holder, holder)
            holder.itemView.setTag(R.id.view_model, item)
            // With no onClickItem the let yields null, which clears any click listener on the row.
            holder.itemView.setOnClickListener(onClickItem?.let {
                ItemClickListener(
                    it
                )
            })
        } else {
            // ConsumeTouchListener returns true for every event, so taps on another user's intro
            // never reach click handling.
            holder.itemView.setOnTouchListener(ConsumeTouchListener)
            holder.profileIntroduceArrow.visibility = View.GONE
        }
        if (item.msgTip == null) {
            holder.msgView.visibility = View.GONE
        } else {
            holder.msgView.visibility = View.VISIBLE
            holder.msgView.setTipText(item.msgTip)
            holder.msgView.setOnClickListener {
                onClickMsg?.invoke(item)
            }
        }
    }

    private object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    class ProfileIntroHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileIntroduce: TextView = itemView.findViewById(R.id.profileIntroduce)
        val profileIntroduceArrow: ImageView = itemView.findViewById(R.id.profileIntroduceArrow)
        val rejectTip = itemView.findViewById<View>(R.id.profileIntroduceRejectTip)
        val msgView = itemView.findViewById<ProfileItemMsgView>(R.id.rv_item_profile_introduce_msg)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ProfileIntroHolder = ProfileIntroHolder(inflater.inflate(R.layout.rv_item_profile_introduce, parent, false))
}
