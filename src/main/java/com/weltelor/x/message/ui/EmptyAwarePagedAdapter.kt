/*
 * PagedListAdapter base that shows one placeholder row while currentList is null or empty, and
 * hands real rows to subclass hooks. getItemCount and getItemViewType both test currentList and
 * return 1 and TYPE_EMPTY in the empty case. onCreateViewHolder then inflates the empty page
 * layout, and onBindViewHolder binds emptyData into it.
 */
package com.weltelor.x.message.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R

abstract class EmptyAwarePagedAdapter<T>(
    private val emptyData: EmptyHolder.EmptyData,
    diffCallback: DiffUtil.ItemCallback<T>
) :
    PagedListAdapter<T, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_DATA = 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyHolder) {
            holder.bind(emptyData, position)
        } else {
            bindContentViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_EMPTY) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.empty_page_layout, parent, false)
            EmptyHolder(view)
        } else {
            createContentViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val list = currentList
        if (list != null && list.size != 0) {
            return getContentViewType(position)
        }
        return TYPE_EMPTY
    }

    override fun getItemCount(): Int {
        val list = currentList
        // A null or empty list yields 1 for the placeholder; otherwise the paged list's own count
        // is used.
        return if (list != null && list.size != 0) super.getItemCount() else 1
    }

    abstract fun bindContentViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Not open, so every content row gets TYPE_DATA.
     */
    fun getContentViewType(position: Int): Int = TYPE_DATA

    abstract fun createContentViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
}
