/*
 * Chat row container that holds one message body inside a frame with a capped width. Inflation
 * must finish first, which sets up the frame and the sender label. Then addContent puts the body
 * view in the frame and keeps its content callback. Only after that can bindMessage pass each
 * message on to that callback. Each measure pass resets the frame's width cap from the row width.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.MeasureSpecUtil
import app.ui.viewutil.ViewUtils
import com.weltelor.app.R
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.ui.MessagesAct
import widget.VLinear_MaxWidth

open class ItemMessageBase : MessageItemView, View.OnLongClickListener, MessageBindable {
    var frame: VLinear_MaxWidth? = null
    var content: MessageItemCallback? = null
    private var sentFrom: TextView? = null

    /**
     * The cast throws unless the row's context is a MessagesAct.
     */
    val messagesAct: MessagesAct
        get() = context as MessagesAct

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        frame = findViewById<View>(R.id.frame) as VLinear_MaxWidth
        sentFrom = findViewById<View>(R.id.sent_from) as TextView
        setOnLongClickListener(this)
    }

    var frameSize = 0
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isInEditMode) {
            // The frame gets the row width minus 116dp. For example, a 1080px spec at density 3
            // gives 1080 - 348 = 732px.
            frameSize = MeasureSpecUtil.getSpecSize(widthMeasureSpec) - DisplayUtil.dpToPx(116f)
            frame!!.maxWidth = frameSize
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun bindMessage(lifecycleOwner: LifecycleOwner, message: Message, previous: Message?, next: Message?, position: Int) {
        super.bindMessage(lifecycleOwner, message, previous, next, position)
        // content stays null until addContent runs, so binding before that throws.
        content!!.bindItem(lifecycleOwner, message, position)
        ViewUtils.setVisible(sentFrom, false)
    }

    override fun onLongClick(view: View): Boolean {
        // Returning true consumes the long press, so no further long-click handling follows.
        return true
    }

    open fun addContent(view: View, skin: Int, fromRight: Boolean) {
        viewWillSetBg = view
        frame!!.addView(viewWillSetBg, 0)
        content = viewWillSetBg!!.findViewById<View>(R.id.content) as MessageItemCallback
        content!!.onItemAction(skin, fromRight, this)
    }

    companion object {
        @JvmStatic fun from(content: View): ItemMessageBase {
            return if (content.parent is ItemMessageBase)
                content.parent as ItemMessageBase
            else
                from(content.parent as View)
        }
    }

}
