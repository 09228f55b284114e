package com.weltelor.x.message.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.data.Text
import com.weltelor.x.message.chat.ChatViewModel
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.data.Message

/**
 * The chat with one user (a positive user id), the matchmaker team (-1001) or the helper (-1000):
 * the messages of the conversation, oldest first, and a text field that sends. While it is shown
 * the conversation is the active one, so its pushes are not shown as notifications.
 */
class MessagesAct : BaseActivity() {

    /** Where the chat was opened from; reported with the screen and passed to what it starts. */
    enum class MessageFrom {
        FROM_CONVERSATION, FROM_SAME_CITY, FROM_OTHER, FROM_PROFILE, FROM_MY_LIKE, FROM_NOTE,
        FROM_GROUP, FROM_MATCH_SUCCESS, FROM_MVIP_BUY, FROM_SMS, FROM_PUSH
    }

    companion object {
        const val EXTRA_USER_ID = "extra_user_id"
        const val EXTRA_FROM = "extra_message_from"
        const val EXTRA_CONVERSATION = "extra_conversation"
        const val EXTRA_SHOW_KEYBOARD = "extra_show_keyboard"
        const val EXTRA_TEXT = "extra_text"

        /**
         * The chat with [userId]; [conversation] is the row it was opened from, [showKeyboard]
         * opens the keyboard at once and [text] is put into the text field.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            userId: Long,
            from: MessageFrom,
            conversation: Conversation? = null,
            showKeyboard: Boolean = false,
            text: String? = null
        ): Intent {
            val intent = Intent(context, MessagesAct::class.java)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_FROM, from.name)
                .putExtra(EXTRA_SHOW_KEYBOARD, showKeyboard)
                .putExtra(EXTRA_TEXT, text)
            if (conversation != null) intent.putExtra(EXTRA_CONVERSATION, conversation.id)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, userId: Long, from: MessageFrom = MessageFrom.FROM_OTHER, conversation: Conversation? = null) {
            activity.startActivity(createIntent(activity, userId, from, conversation))
        }
    }

    private lateinit var chatViewModel: ChatViewModel
    private val adapter = TextAdapter()
    private lateinit var from: MessageFrom
    private var otherUid: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.messages_act)
        otherUid = intent.getLongExtra(EXTRA_USER_ID, 0L)
        from = MessageFrom.values().firstOrNull { it.name == intent.getStringExtra(EXTRA_FROM) } ?: MessageFrom.FROM_OTHER
        chatViewModel = getViewModel(ChatViewModel::class.java)
        chatViewModel.conversationId = otherUid

        val list = findViewById<RecyclerView>(R.id.messages_list)
        list.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        list.adapter = adapter
        chatViewModel.observeMessages().observe(this, Observer { messages ->
            adapter.messages = messages ?: emptyList()
            adapter.notifyDataSetChanged()
            if (adapter.itemCount > 0) list.scrollToPosition(adapter.itemCount - 1)
        })
        chatViewModel.observeMatch(otherUid).observe(this, Observer { chatViewModel.match = it })

        val input = findViewById<EditText>(R.id.messages_input)
        intent.getStringExtra(EXTRA_TEXT)?.let { input.setText(it) }
        findViewById<View>(R.id.messages_send).setOnClickListener {
            val text = input.text?.toString()?.trim()
            if (!text.isNullOrEmpty()) {
                sendText(text)
                input.setText("")
            }
        }
    }

    fun sendText(text: String) {
        chatViewModel.sendMessage(
            Message(msgType = Message.MESSAGE_TYPE_TEXT, receiverID = otherUid, text = Text(text)),
            from
        )
    }

    override fun onResume() {
        super.onResume()
        chatViewModel.removeMessage(otherUid)
        chatViewModel.markRead(otherUid)
        chatViewModel.muteConversation(otherUid)
    }

    override fun onPause() {
        super.onPause()
        chatViewModel.removeMessage(-1L)
        chatViewModel.markRead(-1L)
        chatViewModel.flushMessages()
    }

    override fun onDestroy() {
        chatViewModel.updateConversation()
        super.onDestroy()
    }

    override fun pageId(): String = "p_chatroom_view"

    /** One row per text message: mine on the right, the other user's on the left. */
    private class TextAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var messages: List<Message> = emptyList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.messages_act_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun getItemCount(): Int = messages.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val message = messages[position]
            val textView = holder.itemView.findViewById<TextView>(R.id.messages_item_text)
            textView.text = message.text?.value ?: ""
            textView.textAlignment = if (message.isMe) View.TEXT_ALIGNMENT_VIEW_END else View.TEXT_ALIGNMENT_VIEW_START
        }
    }
}
