/*
 * Binds the header row of the singles group list. The title is fixed, and a count line is worked
 * out from the header model's user list each time the row is bound.
 */
package com.weltelor.x.singles_group.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import me.drakeet.multitype.ItemViewBinder

/**
 * The head of the singles group list: its title and how many singles were invited and how many of
 * them have finished joining.
 */
class SinglesHeaderDelegate : ItemViewBinder<SinglesHeaderDelegate.HeaderModel, SinglesHeaderDelegate.HeaderHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderHolder {
        return HeaderHolder(inflater.inflate(R.layout.single_group_header_item, parent, false))
    }

    override fun onBindViewHolder(holder: HeaderHolder, item: HeaderModel) {
        // A null list is shown as zero invited.
        val singles = item.singles.orEmpty()
        holder.title.text = "我的单身团"
        // Only users whose singles entry has inviteFin exactly true count as joined. For example,
        // three users with one finished gives "已邀请3人，1人已入团".
        holder.count.text = "已邀请${singles.size}人，${singles.count { it.singles?.inviteFin == true }}人已入团"
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.single_group_header_title)
        val count: TextView = itemView.findViewById(R.id.single_group_header_count)
    }

    data class HeaderModel(val singles: List<User>?)
}
