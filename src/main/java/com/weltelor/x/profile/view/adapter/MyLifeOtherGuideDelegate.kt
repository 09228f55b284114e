/*
 * Binds a User model to a profile row built from its own fixed layout, in the same way as
 * MyLifeGuideDelegate. The holder and model go into view tags, and an optional callback handles
 * row clicks.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import me.drakeet.multitype.ItemViewBinder

class MyLifeOtherGuideDelegate(private val onClickItem: ((View) -> Unit)? = null) : ItemViewBinder<MyLifeOtherGuideDelegate.Model, MyLifeOtherGuideDelegate.MyLifeOtherGuideViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MyLifeOtherGuideDelegate.MyLifeOtherGuideViewHolder {
        val view =
            inflater.inflate(R.layout.rv_item_profile_my_life_other_guide, parent, false)
        return MyLifeOtherGuideViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyLifeOtherGuideViewHolder, item: Model) {
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        // A null callback gives a null listener, which clears one left by a previous bind of this
        // reused row. A present callback is wrapped in MyLifeOtherClickListener.
        holder.itemView.setOnClickListener(onClickItem?.let {
            MyLifeOtherClickListener(
                it
            )
        })
    }

    data class Model(var user: User)

    class MyLifeOtherGuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
