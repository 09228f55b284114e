package com.weltelor.x.vip.animatorView

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.weltelor.x.db.user.User

/**
 * The chat animation of the "don't go" dialog (VipChatInterceptDialog): the VIP chat banner
 * (VipChatView) played between the current user and the user being left.
 */
class VipChatInterceptAnimatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val chatView = VipChatView(context)

    init {
        addView(chatView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows [user] opposite the current user and plays the animation. */
    fun bindUser(user: User?) {
        chatView.setData(user)
        chatView.setVisibleToUser(true)
    }

    fun stopAnimation() = chatView.stop()
}
