/*
 * Compares two lists of conversations for DiffUtil, where both lists are shown below the same
 * number of header rows. Each adapter position is sorted into header, footer or conversation. Two
 * positions of the same kind are compared, and two positions of different kinds never match.
 * Conversations count as the same item when their ids match, and as unchanged when they are equal.
 * Headers and footers use the optional PositionComparator callbacks, and fall back to comparing
 * their indices.
 */
package com.weltelor.x.message.data

import androidx.recyclerview.widget.DiffUtil

class ConversationDiffCallback : DiffUtil.Callback {

    /**
     * Both lists hold only conversations. Header rows are not stored and exist only as the
     * headerCount offset.
     */
    private lateinit var mOldList: List<Conversation>
    private lateinit var mNewList: List<Conversation>

    private var headerCount = 0

    /**
     * When a comparator is null, header or footer rows match only when they sit at the same index.
     */
    private var headerComparator: PositionComparator? = null
    private var footerComparator: PositionComparator? = null

    constructor()

    constructor(
        headerCount: Int,
        newList: MutableList<Conversation>,
        oldList: MutableList<Conversation>
    ) {
        this.headerCount = headerCount
        this.mNewList = newList
        this.mOldList = oldList
    }

    constructor(
        headerCount: Int,
        newList: MutableList<Conversation>,
        oldList: MutableList<Conversation>,
        mHeaderComparator: PositionComparator,
        mFooterComparator: PositionComparator
    ) {
        this.headerCount = headerCount
        this.mNewList = newList
        this.mOldList = oldList
        this.headerComparator = mHeaderComparator
        this.footerComparator = mFooterComparator
    }


    /**
     * The header check runs first, so a conversation is never compared with a header row.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (isHeaderPosition(oldItemPosition) && isHeaderPosition(newItemPosition)) {
            return areHeadersTheSame(oldItemPosition, newItemPosition)
        }

        val oldItemCount = mOldList.size
        val newItemCount = mNewList.size
        if (isFooterPosition(oldItemPosition, oldItemCount) && isFooterPosition(newItemPosition, newItemCount)) {
            return areFootersTheSame(oldItemPosition, newItemPosition, oldItemCount, newItemCount)
        }

        return if (isItemPosition(oldItemPosition, oldItemCount) && isItemPosition(
                newItemPosition,
                newItemCount
            )
        ) {
            // For example, with headerCount 2, old position 3 reads mOldList[1].
            mOldList[oldItemPosition - headerCount].id == mNewList[newItemPosition - headerCount].id
        } else false
    }

    /**
     * Positions 0 until headerCount are headers, and the rest map to list index position minus
     * headerCount.
     */
    override fun getOldListSize(): Int {
        return mOldList.size + headerCount
    }

    override fun getNewListSize(): Int {
        return mNewList.size + headerCount
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        if (isHeaderPosition(oldItemPosition) && isHeaderPosition(newItemPosition)) {
            return areHeadersTheSame(oldItemPosition, newItemPosition)
        }

        val oldItemCount = mOldList.size
        val newItemCount = mNewList.size
        if (isFooterPosition(oldItemPosition, oldItemCount) && isFooterPosition(newItemPosition, newItemCount)) {
            return areFootersTheSame(oldItemPosition, newItemPosition, oldItemCount, newItemCount)
        }

        // A header row against a conversation position falls through to this check and returns
        // false.
        return if (isItemPosition(oldItemPosition, oldItemCount) && isItemPosition(
                newItemPosition,
                newItemCount
            )
        ) {
            // This relies on Conversation's equals, so any field that equals compares marks the
            // row as changed.
            mOldList[oldItemPosition - headerCount] == mNewList[newItemPosition - headerCount]
        } else false
    }


    private fun isHeaderPosition(position: Int): Boolean {
        return position in 0 until headerCount
    }

    private fun isFooterPosition(position: Int, count: Int): Boolean {
        // Footer positions start right after the last conversation, at headerCount plus the list
        // size.
        return position >= headerCount + count
    }

    private fun isItemPosition(position: Int, count: Int): Boolean {
        return !isHeaderPosition(position) && !isFooterPosition(position, count)
    }

    private fun areHeadersTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return if (headerComparator != null) {
            // The comparator gets raw adapter positions, which for headers are the same as header
            // indices.
            headerComparator!!.compare(oldItemPosition, newItemPosition)
        } else oldItemPosition == newItemPosition
    }

    private fun areFootersTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
        oldItemCount: Int,
        newItemCount: Int
    ): Boolean {
        // This turns the adapter position into a footer index: with headerCount 1 and 4
        // conversations, position 6 gives footer 1.
        val oldFooterPosition = oldItemPosition - headerCount - oldItemCount
        val newFooterPosition = newItemPosition - headerCount - newItemCount
        return if (footerComparator != null) {
            footerComparator!!.compare(oldFooterPosition, newFooterPosition)
        } else oldFooterPosition == newFooterPosition
    }


    /**
     * Callers supply this to decide whether the old and new header or footer rows at the given
     * indices match.
     */
    interface PositionComparator {

        fun compare(oldPosition: Int, newPosition: Int): Boolean
    }


}
