/*
 * Chat row that hosts one content view inside a width-capped frame and shows the sender's host tag
 * or nickname and a gender icon above it. Child views are looked up once after inflation, and
 * attachContent must run before bind, because bind forwards to the content through a non-null
 * assertion.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.masked_party.ui.MaskedPartyVideoChatAct
import widget.VLinear_MaxWidth
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.MeasureSpecUtil

open class MaskItemBase @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnLongClickListener, MaskItem {
    var message: RoomMessage.CommonMsgInfo? = null
    var nickName: TextView? = null
    var frame: VLinear_MaxWidth? = null
    private var contentWrapper: LinearLayout? = null
    var content: MaskItemContent? = null
    var frameSize = 0

    var presenterText: TextView? = null

    var genderImage: ImageView? = null

    fun requireBaseAct(): XAct = context as XAct

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The cast throws if the layout has no frame view of this type; the other lookups may be
        // null and are only used through safe calls.
        frame = findViewById<View>(R.id.frame) as VLinear_MaxWidth
        contentWrapper = findViewById(R.id.content_wrapper)
        nickName = findViewById(R.id.name)
        presenterText = findViewById(R.id.presenterText)
        genderImage = findViewById(R.id.ivGender)
        setOnLongClickListener(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isInEditMode) {
            // The frame cap is the row's spec width minus 116dp, e.g. 1080px at density 3 gives
            // 1080 - 348 = 732px; it is set before super.onMeasure so the frame is measured with
            // the new cap, and skipped in the layout editor preview.
            frameSize = MeasureSpecUtil.getSpecSize(widthMeasureSpec) - DisplayUtil.dpToPx(116F)
            frame!!.maxWidth = frameSize
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun bind(
        lifecycleOwner: LifecycleOwner,
        message: RoomMessage.CommonMsgInfo,
        prev: RoomMessage.CommonMsgInfo?,
        next: RoomMessage.CommonMsgInfo?,
        position: Int
    ) {
        this.message = message
        //设置内容底部间距
        contentWrapper?.let { cw ->
            (cw.layoutParams as LayoutParams).setMargins(0, 0, 0, DisplayUtil.dpToPx(16F));
        }
        content!!.bind(lifecycleOwner,message, position)
        // Both header labels are hidden first so a recycled row never keeps the previous message's
        // nickname or host tag.
        nickName?.visibility = View.GONE
        presenterText?.visibility = View.GONE
        // Inside MaskedPartyVideoChatAct the headers stay hidden and the gender icon is left
        // untouched; elsewhere a host sender gets the presenter tag and anyone else their
        // nickname, if non-null.
        if (context !is MaskedPartyVideoChatAct) {
            //显示昵称
            if (message.senderUserInfo.userRole == RoomMessage.UserRole.USER_ROLE_HOST) {
                presenterText?.visibility = View.VISIBLE
            } else message.senderUserInfo.nickname?.let {
                nickName?.visibility = View.VISIBLE
                nickName?.text = it
            }

            //性别标签
            genderImage?.apply {
                visibility = View.VISIBLE
                // Any gender other than male gets the female icon.
                setImageResource(
                    if (message.senderUserInfo.gender == RoomMessage.Gender.male) R.drawable.color_male_icon
                    else R.drawable.color_female_icon
                )
            }
        }

    }

    override fun onLongClick(v: View): Boolean {
        // Returning true consumes every long press on the row with no further action.
        return true
    }

    override fun attachContent(content: MaskItemContent) {
        // Content is appended after the frame's existing children; the field is set even when
        // frame is null.
        frame?.addView(content as View, frame?.childCount ?: 0)
        this.content = content
    }

    override fun boundMessage(): RoomMessage.CommonMsgInfo? {
        return message
    }
}
