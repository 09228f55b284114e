package com.weltelor.x.dating.ui

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.data.DatingHelper
import com.weltelor.x.dating.data.DatingStatus
import com.weltelor.x.message.ui.EmptyAwareAdapter
import com.weltelor.x.message.ui.EmptyHolder

/**
 * The dating list of DatingFragment: a dating about to start (countdown within 15 minutes) or
 * running gets the "to start" row with its countdown and video entry, every other one the status
 * row; with no datings the dating guide shows.
 */
class DatingAdapter(
    private val fragment: Fragment,
    private val emptyData: EmptyHolder.EmptyData = EmptyHolder.EmptyData(type = "dating")
) : EmptyAwareAdapter(emptyData) {

    companion object {
        const val TYPE_TO_START = 2
    }

    private var datings: List<Dating>? = null

    override val dataList: List<Any>?
        get() = datings

    fun setDatings(list: List<Dating>) {
        datings = list
        notifyDataSetChanged()
    }

    /** Whether the guide shows while the list is empty. */
    fun setShowEmpty(show: Boolean) {
        emptyData.isShow = show
        if (datings.isNullOrEmpty()) {
            notifyItemChanged(0)
        }
    }

    override fun getDataItemViewType(position: Int): Int {
        val dating = datings!![position]
        return when (DatingHelper.getDatingStatus(dating)) {
            DatingStatus.VideoCalling -> TYPE_TO_START
            DatingStatus.WaitingToStart -> if (dating.isNeedCountDown) TYPE_TO_START else TYPE_DATA
            else -> TYPE_DATA
        }
    }

    override fun createDataViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<*> {
        return if (viewType == TYPE_TO_START) {
            DatingToStartViewHolder(fragment, parent)
        } else {
            DatingViewHolder(fragment, parent)
        }
    }

    override fun onViewRecycled(holder: BaseItemViewHolder<*>) {
        super.onViewRecycled(holder)
        when (holder) {
            is DatingToStartViewHolder -> holder.unbind()
            is DatingViewHolder -> holder.removeObservers()
        }
    }
}
