/*
 * Right-hand chat row for the user's own messages, built on ItemMessageBase. addContent finds the
 * status frame, its four status texts and the profile image. bindMessage then picks which status
 * the frame shows and whether it can be tapped, and subscribes once to the activity's own-avatar
 * url LiveData. Tapping a failed message's status opens a one-item dialog whose entry resends the
 * message through MessagesRepository and notifies the activity. addContent must run before
 * bindMessage, since the views it finds are dereferenced with !! during binding.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.profile.my.MyProfileAct
import com.weltelor.x.repository.UserRepository
import widget.VDraweeView
import widget.VFrame_Anim

class ItemMessageRight @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ItemMessageBase(context, attrs, defStyleAttr), View.OnClickListener {


    override fun addContent(view: View, skin: Int, fromRight: Boolean) {
        super.addContent(view, skin, fromRight)
        statusFrame = findViewById(R.id.sending_or_error)
        sendingText = findViewById(R.id.sending)
        errorText = findViewById(R.id.error)
        unreadText = findViewById(R.id.unRead)
        readText = findViewById(R.id.read)
        profileImage = findViewById(R.id.profile_image)


        // Tapping the own avatar starts MyProfileAct from the hosting activity.
        profileImage!!.setOnClickListener { messagesAct.startActivity(MyProfileAct.createIntent(messagesAct, null, null, false, false, false)) }
    }

    override fun bindMessage(lifecycleOwner: LifecycleOwner, message: Message, prevMessage: Message?, nextMessage: Message?, position: Int) {
        super.bindMessage(lifecycleOwner, message, prevMessage, nextMessage, position)
        // Reset first so a reused row shows nothing before the status below is chosen.
        statusFrame!!.switchTo(null)

        if (message.status == Message.MESSAGE_STATUS_SENDING) {
            statusFrame!!.switchTo(sendingText)
        } else if (message.status == Message.MESSAGE_STATUS_FAILED) {
            statusFrame!!.switchTo(errorText)
        } else {
            // Read receipts appear only when the current user may see them, the receiver id is
            // positive, and the message is both the last one and from me. For example, a sent last
            // message to receiver 42 with isBeRead false shows unreadText, while the same message
            // to receiver 0 shows nothing.
            if (UserUtils.canSeeReadStatus(UserRepository.getCurrentUser()) && message.receiverID != null && message.receiverID!! > 0 && message.isLast && message.isMe) {
                if (message.isBeRead) {
                    statusFrame!!.switchTo(readText)
                } else {
                    statusFrame!!.switchTo(unreadText)
                }
            } else {
                statusFrame!!.switchTo(null)
            }
        }

        // Only failed messages can be tapped to retry. Others have their listener
        // removed, so a reused row does not keep a stale one.
        if (message.status==Message.MESSAGE_STATUS_FAILED){
            statusFrame!!.setOnClickListener(this)
        }else{
            statusFrame!!.setOnClickListener(null)
        }










        // Registered only on the first bind; every later url emitted by the LiveData reloads
        // profileImage.
        if (avatarObserver == null) {
            avatarObserver = Observer{ imageUrl -> updateProfileImage(imageUrl) }
            val imageUrlLiveData = messagesAct.getMyAvatarUrl()
            imageUrlLiveData.observe(lifecycleOwner, avatarObserver!!)
        }
    }

    override fun onClick(v: View) {
        // Only the status frame is registered with this listener, and only while its message is
        // failed.
        if (R.id.sending_or_error==v.id){
            showRetryDialog(message)
        }
    }

    private  fun showRetryDialog(message: Message?) {
        val items = arrayOf<CharSequence>(messagesAct.getString(R.string.RETRY))
        // The list has a single entry, so which is 0 for retry; any other index does nothing.
        messagesAct.dialogBuilder().setItems(items).setListCallback{dialog, itemView, which, text ->
            when {
                0 == which -> {
                    MessagesRepository.getInstance().resendMessage(message!!)
                    messagesAct.onMessageResent()
                }
            }
        }.show()
    }

    private var viewCache: HashMap<Int, View?>? = null

    private var avatarObserver: Observer<String>? = null
    private var profileImage: VDraweeView? = null
    private var statusFrame: VFrame_Anim? = null
    private var sendingText: TextView? = null
    private var errorText: TextView? = null
    private var unreadText: TextView? = null
    private var readText: TextView? = null


    private fun updateProfileImage(imageUrl: String?) {
        XApp.imageLoader.load(profileImage, imageUrl)
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A lookup that returns null is stored as null but still retried on the next call, because a
     * null entry counts as a miss.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        viewCache!![id].let {
            if (it==null){
                val view = findViewById<View>(id)
                viewCache!![id] = view
                return view
            }else{
                return it
            }

        }


    }
}
