/*
 * Message row that runs the base bind and then loads the sender's avatar into profile_image. Hosts
 * get a sharp half-size image and other senders get a blurred one. A tap on the avatar opens that
 * message in the chat screen.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.ui.MaskGroupChatAct
import com.weltelor.app.utils.ImageUrls
import widget.VDraweeView
import app.ui.viewutil.DisplayUtil

class MaskMessageLeft @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : MaskItemBase(context, attrs, defStyleAttr) {

    private var avatarView: VDraweeView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Looked up once after inflation. If the layout has no such view this stays null, and the
        // click listener below is then skipped.
        avatarView = findViewById(R.id.profile_image)
    }

    override fun bind(lifecycleOwner: LifecycleOwner, message: RoomMessage.CommonMsgInfo, previousMessage: RoomMessage.CommonMsgInfo?, nextMessage: RoomMessage.CommonMsgInfo?, position: Int) {
        super.bind(lifecycleOwner, message, previousMessage, nextMessage, position)
        // Anchors the horizontal pivot 6 dp from the left edge for any scale or rotation.
        pivotX = DisplayUtil.dpToPx(6f).toFloat()
        if (message.senderUserInfo.userRole == RoomMessage.UserRole.USER_ROLE_HOST) {
            XApp.imageLoader.load(avatarView, ImageUrls.withSizeHalf(message.senderUserInfo.avatar.url))
        } else {
            XApp.imageLoader.loadBlurred(avatarView, message.senderUserInfo.avatar.url, 3, 50)
        }
        avatarView?.setOnClickListener {
            val context = context
            // Taps do nothing unless the view is hosted in a MaskGroupChatAct.
            if (context is MaskGroupChatAct) {
                context.openMessage(message)
            }
        }
    }
}
