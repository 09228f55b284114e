/*
 * Shows one row of a multitype RecyclerView list with a blurred avatar and a line of text.
 * onCreateViewHolder inflates party_enter_user_item for each new holder, and onBindViewHolder
 * passes the row's Model to the holder, which fills in both views.
 */
package com.weltelor.x.masked_party.ui.enter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.utils.image.loadBlurredUrl
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

/**
 * 派对入场用户条目 binder
 */
class PartyEnterUserBinder : ItemViewBinder<PartyEnterUserBinder.Model, PartyEnterUserBinder.UserItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): UserItemHolder {
        val v = inflater.inflate(R.layout.party_enter_user_item, parent, false)
        return UserItemHolder(v)
    }

    override fun onBindViewHolder(holder: UserItemHolder, item: Model) {
        holder.bind(item)
    }

    class UserItemHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(model: Model) {
            // Both child views are looked up by id on every bind instead of being cached in the
            // holder, so the layout must always contain both ids.
            containerView.findViewById<SimpleDraweeView>(R.id.party_enter_user_item_avatar).apply {
                loadBlurredUrl(model.avatar)
            }
            containerView.findViewById<TextView>(R.id.party_enter_user_item_msg).text = model.msg
        }
    }

    /**
     * As a data class, two rows with the same avatar and msg compare equal.
     */
    data class Model(val avatar: String, val msg: String)
}
