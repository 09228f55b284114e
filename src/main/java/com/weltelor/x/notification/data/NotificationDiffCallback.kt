/*
 * Tells DiffUtil how two notification lists differ: items are matched by id, and a matched item
 * counts as unchanged only when the whole Notification is equal, so an edited item is reported as
 * a change rather than as a removal plus an insert.
 */
package com.weltelor.x.notification.data

import androidx.recyclerview.widget.DiffUtil

class NotificationDiffCallback : DiffUtil.Callback {

    private lateinit var mOldList: List<Notification>

    private lateinit var mNewList: List<Notification>

    constructor()

    /**
     * The new list comes first and the old list second. The lists are assigned only here, so an
     * instance made with the no-argument constructor has no lists.
     */
    constructor(newList: List<Notification>, oldList: List<Notification>) {
        this.mNewList = newList
        this.mOldList = oldList
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].id == mNewList[newItemPosition].id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition] == mNewList[newItemPosition]
    }
}
