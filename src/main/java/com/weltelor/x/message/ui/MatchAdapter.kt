/*
 * Feeds Match items into a paged adapter that also handles an empty state, and gives it a
 * "match"-type EmptyData for that state. Content rows are MatchHolder instances built with the
 * fragment, so their LiveData observers follow its lifecycle. When a row is recycled, unbind
 * removes that row's user observer.
 */
package com.weltelor.x.message.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.x.message.data.Match

class MatchAdapter(private val fragment: Fragment) : EmptyAwarePagedAdapter<Match>(EmptyHolder.EmptyData(type = "match"), diffCallback) {
    companion object {
        /**
         * Rows count as the same item when they share otherUserID. They are redrawn only when
         * equals reports a difference.
         */
        val diffCallback =  object : DiffUtil.ItemCallback<Match>() {
            override fun areItemsTheSame(oldItem: Match, newItem: Match): Boolean {
                return oldItem.otherUserID == newItem.otherUserID
            }

            override fun areContentsTheSame(oldItem: Match, newItem: Match): Boolean {
                return oldItem == newItem
            }

        }
    }

    override fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? MatchHolder)?.bind(getItem(position))
    }

    override fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MatchHolder(fragment, parent)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as? MatchHolder)?.unbind()
    }
}
