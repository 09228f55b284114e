/*
 * Left-hand chat row for messages from the other party, built on ItemMessageBase. Each bind sets
 * the view's pivot near the left edge, subscribes once to the activity's other-avatar LiveData,
 * and wires avatar taps by sender id: non-negative ids call the activity's other-avatar handler,
 * and -1001 opens the membership purchase screen. The avatar view is found only in
 * onFinishInflate, so binding must follow inflation.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import rx.functions.Action1
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.vip.MVipBuyAct
import widget.VDraweeView
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils

class ItemMessageLeft @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        ItemMessageBase(context, attrs, defStyleAttr) {


    override fun onFinishInflate() {
        super.onFinishInflate()
        avatar = findViewById(R.id.profile_image)
    }


    override fun bindMessage(lifecycleOwner: LifecycleOwner, message: Message, prevMessage: Message?, nextMessage: Message?, position: Int) {
        super.bindMessage(lifecycleOwner, message, prevMessage, nextMessage, position)
        // The pivot sits 6 dp from the left edge; at a density of 3 that is 18 px.
        pivotX = DisplayUtil.dpToPx(6f).toFloat()

        // The observer is created and registered only on the first bind; later binds, even with
        // another lifecycleOwner, keep that first registration.
        if (avatarObserver == null) {
            avatarObserver = object : Observer<Pair<Boolean, String>> {
                override fun onChanged(avatarVisible: Pair<Boolean, String>) {
                    updateAvatar(avatarVisible)
                }

                private fun updateAvatar(avatarVisible: Pair<Boolean, String>) {
                    // A true first value shows the logged-out placeholder; otherwise second is
                    // loaded as the image url.
                    if (avatarVisible.first!!) {
                        XApp.imageLoader.load(avatar, R.drawable.avatar_logout)
                    } else {
                        XApp.imageLoader.load(avatar, avatarVisible.second)
                    }
                }
            }
            val pairLiveData = messagesAct.getOtherAvatar()
            pairLiveData.observe(lifecycleOwner, avatarObserver!!)
        }

        // Negative ids other than -1001 set no listener, so a reused row keeps whatever avatar
        // listener it already had.
        if (message.senderID!! >= 0) {
            ViewUtils.setThrottledClickListener(avatar, Action1<View> { view -> onAvatarClick(view) })
        } else if (message.senderID != null && message.senderID == -1001L) {
            // 发送者 -1001：点击头像打开会员购买页
            ViewUtils.setThrottledClickListener(avatar, Action1<View> { view ->
                MVipBuyAct.startVipBuy(context as MessagesAct, 3, false)
            })
        }
    }

    private var viewCache: HashMap<Int, View?>? = null

    private var avatarObserver: Observer<Pair<Boolean, String>>? = null


    private var avatar: VDraweeView? = null


    /**
     * 他人头像被点击
     */
    private fun onAvatarClick(view: View) {
        messagesAct.onOtherAvatarClick()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        // Null hits, whether never stored or stored as null, fall through to findViewById and
        // overwrite the entry.
        viewCache!![id].let {
            if (it==null){
                val view = findViewById<View>(id)
                viewCache!![id] = view
                return view
            }
            return it
        }


    }
}
