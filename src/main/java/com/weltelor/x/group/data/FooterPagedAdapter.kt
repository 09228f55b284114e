package com.weltelor.x.group.data

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.utils.DiffListAdapter

/*+
 * ListAdapter + 底部 Footer View 的填充（比如用于显示“正在加载中”此类的信息）
 */
class FooterPagedAdapter<T>(val footView: View, diffCallback: DiffUtil.ItemCallback<T>) :
        DiffListAdapter<T>(diffCallback) {

    companion object {
        const val FOOTER_VIEW_TYPE = -1000
    }

    override fun getItemCount(): Int {
        // The footer only appears when the list has items: 10 items give 11 rows, and an empty
        // list gives 0 rows with no footer.
        return if (currentList.isEmpty()) 0 else super.getItemCount() + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The last row is always the footer.
        return if (position >= itemCount - 1) FOOTER_VIEW_TYPE else super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER_VIEW_TYPE) {
            createFooterHolder()
        } else super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer row has no item behind it, so there is nothing to bind.
        if (getItemViewType(position) == FOOTER_VIEW_TYPE) {
            return
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (getItemViewType(position) == FOOTER_VIEW_TYPE) {
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Footer holders skip the superclass callbacks because their position maps to no list
        // item.
        if (holder.itemViewType == FOOTER_VIEW_TYPE) {
            return
        }

        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == FOOTER_VIEW_TYPE) {
            return
        }
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == FOOTER_VIEW_TYPE) {
            return
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return if (holder.itemViewType == FOOTER_VIEW_TYPE) {
            // The footer holder is not recycled.
            return false
        } else super.onFailedToRecycleView(holder)
    }

    override fun getItemId(position: Int): Long {
        return if (getItemViewType(position) == FOOTER_VIEW_TYPE)
            // The footer has no stable id.
            RecyclerView.NO_ID else super.getItemId(position)
    }

    private fun createFooterHolder(): RecyclerView.ViewHolder {
        // Every footer holder wraps the same footView instance.
        return object : RecyclerView.ViewHolder(footView) {

        }
    }
}
