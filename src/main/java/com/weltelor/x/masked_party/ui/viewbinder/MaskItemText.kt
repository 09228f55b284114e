/*
 * Shows a room chat message's text in a text view, enlarging it when it is a single keyboard
 * emoticon and centering it when it is one character. A long press turns the actions list into a
 * dialog and runs the runnable of the chosen entry. Measuring removes the extra line spacing added
 * below the last line.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.base.XAct
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.message.keyboard.EmoticonPagerAdapter
import com.garvolia.common.android.util3.CollectionUtil

class MaskItemText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatTextView(context, attrs, defStyleAttr),
    MaskItemContent {

    /**
     * Casts the context on each access, so the view must be hosted in an XAct or the cast throws.
     */
    val baseAct: XAct
        get() = context as XAct

    override fun bind(
        lifecycleOwner: LifecycleOwner,
        message: RoomMessage.CommonMsgInfo,
        position: Int
    ) {
        applyText(getMessageText(message))
        setOnLongClickListener {
            val actions = actions ?: arrayListOf()
            val labels = CollectionUtil.mapToList(actions) { input -> input.first }
            // The dialog appears only when there is at least one label. which indexes the same
            // list the labels came from, so a picked label maps to its own runnable.
            if (!labels.isEmpty()) {
                baseAct.dialogBuilder()
                    .items(labels)
                    .itemsCallback { _, _, which, _ ->
                        actions[which].second!!.run()
                    }.show()
            }
            true
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (lineSpacingExtra > 0) {
            val bottomExtraSpacing = getBottomExtraSpace()
            setMeasuredDimension(measuredWidth, measuredHeight - bottomExtraSpacing)
        }
    }


    override val actions: List<Pair<String, Runnable>>?
        get() {
            val actions = arrayOfNulls<Pair<String, Runnable>>(0)
            return CollectionUtil.arrayToList(actions).filterNotNull()
        }

    private fun applyText(text: String?) {
        var text = text
        // Null text becomes empty, so the length checks below still work.
        if (text == null) {
            text = ""
        }
        // Centers only a string of one UTF-16 char: "A" is centered, "Hi" is not.
        setGravity(if (text.length == 1) Gravity.CENTER else Gravity.NO_GRAVITY)
        setTextSizedForEmoji(text)
    }

    private fun setTextSizedForEmoji(text: String) {
        setTextSize(if (isEmojiText(text)) 38f else 16f)
        // Clears the movement method so the text is neither scrollable nor clickable as links.
        movementMethod = null
        setText(text)
    }

    // True when the trimmed text is a single code point found among the keyboard emoticons
    private fun isEmojiText(text: String): Boolean {
        val trimText = text.trim { it <= ' ' }
        val length = trimText.length
        // A surrogate pair counts as one code point, so an emoji stored as two chars still passes.
        if (trimText.codePointCount(0, length) > 1) {
            return false
        }
        for (emoticon in EmoticonPagerAdapter.emoticons) {
            if (emoticon == trimText) {
                return true
            }
        }
        return false
    }

    private fun getMessageText(info: RoomMessage.CommonMsgInfo): String? {
        return info.text?.getValue()
    }

    // Line spacing added below the last line, which is trimmed from the measured height
    private fun getBottomExtraSpace(): Int {
        val lastLineIndex = lineCount - 1
        if (lastLineIndex >= 0) {
            val lastLineRect = Rect()
            val lastLineBaseline = getLineBounds(lastLineIndex, lastLineRect)
            val lastLineBottom = lastLineBaseline + layout.paint.fontMetricsInt.descent
            val spacingExtra = lineSpacingExtra
            // Trims only when the gap below the glyphs covers the spacing. With spacing 8 and a
            // gap of 10 the height shrinks by 8; with a gap of 5 nothing is removed.
            if (lastLineRect.bottom - lastLineBottom >= spacingExtra) {
                return spacingExtra.toInt()
            }
        }
        return 0
    }


}
