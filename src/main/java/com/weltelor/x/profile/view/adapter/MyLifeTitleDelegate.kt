/*
 * Binds the title row of a profile section from a User and an optional AuditResp. Only when
 * user.isSelf() holds does the row show its arrow, get its tags and forward clicks to the optional
 * callback. Otherwise a touch listener swallows every touch. On each bind the reject tip is shown
 * or hidden from the audit response.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.isSelf
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.isLifeRejected
import me.drakeet.multitype.ItemViewBinder

class MyLifeTitleDelegate(private val onClickItem: ((View) -> Unit)? = null) : ItemViewBinder<MyLifeTitleDelegate.Model, MyLifeTitleDelegate.MyLifeTitleViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MyLifeTitleViewHolder {
        val view = inflater.inflate(R.layout.rv_item_profile_my_life_title, parent, false)
        return MyLifeTitleViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyLifeTitleViewHolder, item: Model) {
        val user = item.user
        val resp = item.audit
        holder.arrow.visibility = if (user.isSelf()) View.VISIBLE else View.GONE
        // isLifeRejected is called even when audit is null, so it takes a nullable AuditResp. The
        // tip is set both ways because holders are reused across binds.
        if (resp.isLifeRejected()) {
            holder.rejectTip.visibility = View.VISIBLE
        } else {
            holder.rejectTip.visibility = View.GONE
        }
        if (user.isSelf()) {
            holder.arrow.visibility = View.VISIBLE
            holder.itemView.setTag(R.id.view_holder, holder)
            holder.itemView.setTag(R.id.view_model, item)
            holder.itemView.setOnClickListener(onClickItem?.let {
                MyLifeTitleClickListener(
                    it
                )
            })
        } else {
            // Returning true from onTouch consumes each event before the view's own click handling
            // runs, so this row cannot be tapped.
            holder.itemView.setOnTouchListener(ConsumeTouchListener)
            holder.arrow.visibility = View.GONE
        }
    }

    object ConsumeTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    data class Model(var user: User,var audit: AuditResp? = null)

    class MyLifeTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val arrow: ImageView = itemView.findViewById(R.id.profileTagTitleArrow)
        val rejectTip = itemView.findViewById<View>(R.id.profileMyLifeRejectTip)
    }
}
