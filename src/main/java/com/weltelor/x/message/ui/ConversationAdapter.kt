/*
 * Drives the conversation list. The one entry with the see-item id is drawn as a header view, and
 * every other entry is drawn as a conversation row. The list is held in one field:
 * setConversations swaps it silently, while updateConversations either inserts it whole on first
 * use or diffs it against the old list by id and dispatches precise changes. Both holder types
 * pass the lifecycle owner into their views when bound and release those views when RecyclerView
 * recycles the holder.
 */
package com.weltelor.x.message.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.ui.item.ConversationItemView
import com.weltelor.x.message.ui.item.SeeItemView

/**
 * 会话列表界面的Adapter
 */
class ConversationAdapter(private val lifecycleOwner: LifecycleOwner, private val from: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var conversations: List<Conversation>? = null

    /**
     * Replaces the list without telling RecyclerView, so rows change only when something later
     * notifies or rebinds them.
     */
    fun setConversations(list: List<Conversation>) {
        this.conversations = list
    }

    /**
     * 更新会话列表
     * @param list 待更新的会话列表
     */
    fun updateConversations(list: List<Conversation>) {
        // On first load there is no old list to diff, so every row is reported as inserted from
        // position 0.
        if (this.conversations == null) {
            this.conversations = list
            notifyItemRangeInserted(0, list.size)
        } else {
            // The diff reads the current field as the old list, so it must run before the field is
            // replaced. Example: old ids [A, B] and new ids [B, C] give A removed and C inserted,
            // while B is kept and rebound only if its equals check fails.
            val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return this@ConversationAdapter.conversations!!.size
                }

                override fun getNewListSize(): Int {
                    return list.size
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return this@ConversationAdapter.conversations!![oldItemPosition].id == list[newItemPosition].id
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return (list[newItemPosition] == this@ConversationAdapter.conversations!![oldItemPosition])
                }
            })

            // Swapped before dispatching, so rebinds triggered by the dispatched changes read
            // positions from the new list.
            this.conversations = list
            diffResult.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int = conversations?.size ?: 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is ConversationViewHolder -> {
                holder.bind(conversations!![position])
            }
            holder is HeadSeeViewHolder -> {
                holder.bind(conversations!![position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEAD_SEE) {
            HeadSeeViewHolder(lifecycleOwner, SeeItemView(parent.context))
        } else {
            // Any type other than the header gets the inflated conversation row, which is told
            // which screen it is shown from.
            val itemView = (LayoutInflater.from(parent.context).inflate(R.layout.conversation_item, parent, false) as ConversationItemView).apply {
                setFrom(this@ConversationAdapter.from)
            }

            return ConversationViewHolder(lifecycleOwner, itemView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is decided per entry by id, so the header row can sit at whatever position
        // the data puts it.
        return when (conversations!![position].id) {
            Conversation.SEE_ITEM_ID -> {
                TYPE_HEAD_SEE
            }
            else -> {
                TYPE_CONVERSATION_LIST
            }
        }
    }

    /**
     * Unbinding here lets a reused holder drop what its previous bind attached before it is given
     * another conversation.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is ConversationViewHolder -> {
                holder.recycle()
            }
            is HeadSeeViewHolder -> {
                holder.recycle()
            }
        }
    }

    /**
     * 处理会话列表项的ViewHolder
     */
    class ConversationViewHolder(private val lifecycleOwner: LifecycleOwner, private val conversationItemView: ConversationItemView) : RecyclerView.ViewHolder(conversationItemView) {

        /**
         * 绑定会话数据
         */
        fun bind(conversation: Conversation) {
            conversationItemView.bind(lifecycleOwner, conversation)
        }

        /**
         * 回收
         */
        fun recycle() {
            conversationItemView.unbind()
        }
    }

    /**
     * 处理看过我的项的ViewHolder
     */
    class HeadSeeViewHolder(private val lifecycleOwner: LifecycleOwner, private val headSeeItemView: SeeItemView) : RecyclerView.ViewHolder(headSeeItemView) {
        fun bind(conversation: Conversation) {
            headSeeItemView.bind(lifecycleOwner, conversation)
        }

        fun recycle() {
            headSeeItemView.release()
        }
    }

    companion object {
        /**
         * 显示会话列表项
         */
        const val TYPE_CONVERSATION_LIST = 1
        /**
         * 显示会话聊天界面
         */
        const val TYPE_CONVERSATION = 0

        /**
         * 默认类型
         */
        const val TYPE_DEFAULT = 1

        /**
         * 显示看过我的
         */
        const val TYPE_HEAD_SEE = 2

    }
}
