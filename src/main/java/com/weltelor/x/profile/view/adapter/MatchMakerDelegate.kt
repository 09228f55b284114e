/*
 * Turns a User model into a profile row from a fixed layout, with no per-item data binding. Each
 * bind tags the row with its holder and model and sends whole-row clicks to an optional callback.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import me.drakeet.multitype.ItemViewBinder

class MatchMakerDelegate (private val onClickMatchMaker: ((View) -> Unit)? = null) : ItemViewBinder<MatchMakerDelegate.Model, MatchMakerDelegate.MatchMakerViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MatchMakerViewHolder {
        val view = inflater.inflate(R.layout.match_maker_my_profile, parent, false)
        return MatchMakerViewHolder(view)
    }

    override fun onBindViewHolder(holder: MatchMakerViewHolder, item: Model) {
        // The tags let a callback that receives only the View read the holder and model back with
        // getTag.
        holder.itemView.setTag(R.id.view_holder, holder)
        holder.itemView.setTag(R.id.view_model, item)
        holder.itemView.setOnClickListener {
            onClickMatchMaker?.invoke(holder.itemView)
        }
    }

    data class Model(var user: User)

    class MatchMakerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
