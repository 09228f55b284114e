/*
 * RecyclerView adapter base that shows a single placeholder row when the subclass's dataList is
 * null or empty, and rows from subclass-created holders otherwise. getItemCount and
 * getItemViewType both check dataList, so the placeholder is position 0 with TYPE_EMPTY. The empty
 * holder is kept in a field so updateEmpty can rebind it in place without a notify call. Binding
 * casts data holders to BaseItemViewHolder<Any> and indexes dataList directly.
 */
package com.weltelor.x.message.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.dating.ui.BaseItemViewHolder

abstract class EmptyAwareAdapter(private val emptyData: EmptyHolder.EmptyData) :
    RecyclerView.Adapter<BaseItemViewHolder<*>>() {

    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_DATA = 1
    }

    abstract val dataList: List<Any>?
    private lateinit var emptyViewHolder: EmptyHolder

    /**
     * Stores the flag on emptyData and rebinds the kept empty holder only if one was already
     * created; no adapter notification is sent, so the row count stays the same.
     */
    fun updateEmpty(isEmpty: Boolean) {
        emptyData.isShow = isEmpty
        if (::emptyViewHolder.isInitialized) {
            emptyViewHolder.bind(emptyData, 0)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(
        holder: BaseItemViewHolder<*>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Non-empty payloads go to bindPayloads for a partial update, while empty payloads fall
        // back to the full bind below.
        if (payloads.isNotEmpty()) {
            if (holder is EmptyHolder) {
                holder.bind(emptyData, position)
            } else {
                (holder as BaseItemViewHolder<Any>).bindPayloads(dataList!![position], position)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: BaseItemViewHolder<*>, position: Int) {
        if (holder is EmptyHolder) {
            holder.bind(emptyData, position)
        } else {
            (holder as BaseItemViewHolder<Any>).bind(dataList!![position], position)
        }
    }

    /**
     * 让子类来覆写
     */
    abstract fun createDataViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<*>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<*> {
        return if (viewType == TYPE_EMPTY) {
            // The type string "dating" picks the dating guide layout; any other value gets the
            // generic empty page.
            if ("dating" == emptyData.type) {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.dating_guide_layout, parent, false)
                emptyViewHolder = EmptyHolder(view)
            } else {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.empty_page_layout, parent, false)
                emptyViewHolder = EmptyHolder(view)
            }
            emptyViewHolder

        } else {
            createDataViewHolder(parent, viewType)
        }

    }

    override fun getItemViewType(position: Int): Int {
        val list = dataList
        return if (list != null && list.isNotEmpty()) {
            getDataItemViewType(position)
        } else {
            TYPE_EMPTY
        }
    }

    /**
     * Reports one row for a null or empty list so the placeholder shows; for example, 3 items
     * gives 3, and 0 items gives 1.
     */
    override fun getItemCount(): Int {
        val list = dataList
        return if (list != null && list.isNotEmpty()) {
            list.size
        } else 1
    }


    /**
     * Subclasses can override this for more data view types; a return of 0 matches TYPE_EMPTY and
     * would send that row to the empty holder.
     */
    open fun getDataItemViewType(position: Int): Int = TYPE_DATA

}
