/*
 * Renders a User model as a profile row from a fixed layout. It tags the row with its holder and
 * model so that a click callback can read both from the View.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import me.drakeet.multitype.ItemViewBinder

class MyLifeGuideDelegate(private val onClickItem: ((View) -> Unit)? = null) : ItemViewBinder<MyLifeGuideDelegate.Model, MyLifeGuideDelegate.MyLifeGuideViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MyLifeGuideDelegate.MyLifeGuideViewHolder {
        val view = inflater.inflate(R.layout.rv_item_profile_my_life_guide, parent, false)
        return MyLifeGuideViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyLifeGuideViewHolder, item: Model) {
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        // With no callback this passes null, which drops any listener a reused row kept from an
        // earlier bind. Otherwise the callback is wrapped in MyLifeClickListener.
        holder.itemView.setOnClickListener(onClickItem?.let { MyLifeClickListener(it) })
    }

    data class Model(var user: User)

    class MyLifeGuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
