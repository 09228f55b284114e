/*
 * Base chat message row that finds its child views after XML inflation and fills them in
 * bindMessage. Binding stores the message and then runs in a fixed order: bottom margin, time
 * header, sensitive-text warning, and finally a caption for flower messages, with early returns
 * that skip the later steps. The view expects to live in a MessagesAct, because clicks and the
 * flower_new check cast its context to that activity. requireMessage only works after a bind.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.ui.viewutil.DisplayUtil
import com.weltelor.app.utils.TimeHelper
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.data.Match
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.util2.DateFormatter
import com.garvolia.common.android.util2.TextHelper

open class MessageItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), MessageBindable {
    var message: Message? = null
    private var dateView: TextView? = null
    private var timeView: TextView? = null
    private var dateTimeLayout: View? = null
    private var dateHeader: View? = null
    private var contentWrapper: LinearLayout? = null
    var sensitiveView: TextView? = null
    private var bottomText: TextView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        dateHeader = findViewById(R.id.date_header)
        // The layout must contain date_header with date_and_time inside it, or these assertions
        // fail.
        dateTimeLayout = dateHeader!!.findViewById(R.id.date_and_time)
        dateView = dateTimeLayout!!.findViewById(R.id.date)
        timeView = dateTimeLayout!!.findViewById(R.id.time)
        contentWrapper = findViewById<LinearLayout>(R.id.content_wrapper)
        sensitiveView = findViewById(R.id.sensitiveView)
        bottomText = findViewById(R.id.bottomText)
        setOnClickListener {
            val activity = context as MessagesAct
            activity.onMessageItemClick()
        }
    }

    var viewWillSetBg: View? = null

    override fun requireMessage(): Message {
        // Throws if no message has been bound yet.
        return message!!
    }

    override fun bindMessage(lifecycleOwner: LifecycleOwner, message: Message, prevMessage: Message?, nextMessage: Message?, position: Int) {
        this.message = message

        // Sets a 10dp bottom margin on each bind; the cast requires the wrapper to sit in a
        // LinearLayout.
        if (contentWrapper != null) {
            (contentWrapper!!.layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, DisplayUtil.dpToPx(10f))
        }


        val currentTime = message.createdTime
        // The date is always hidden here, so the date-and-time block ends up following the time
        // view alone.
        dateView!!.visibility = View.GONE
        // Without a creation time, binding stops before the time, warning and caption steps.
        if (currentTime == null) return
        val preTime = prevMessage?.createdTime

        // Show the time when there is no previous message or it is more than five minutes older
        val showTime = if (prevMessage != null) {
            // A previous message with no time hides the header. For example, a previous message at
            // 10:00:00 and a current one at 10:05:00 are exactly 300000 ms apart, so the time
            // shows; at 10:04:59 it does not.
            preTime != null
                    && currentTime.time >= preTime.time + 1000 * 60 * 5
        } else {
            true
        }
        if (showTime) {
            timeView!!.visibility = View.VISIBLE
            // The branch where isSameYear is false adds yyyy to the pattern.
            if (TimeHelper.isSameYear(currentTime)) {
                timeView!!.text = DateFormatter.formatDate(currentTime, "M月d日 HH:mm")
            } else {
                timeView!!.text = DateFormatter.formatDate(currentTime, "yyyy年M月d日 HH:mm")
            }
        } else {
            timeView!!.visibility = View.GONE
        }

        val isTimeGone = timeView!!.visibility == View.GONE
        val isDateGone = dateView!!.visibility == View.GONE

        dateTimeLayout!!.visibility = if (isDateGone && isTimeGone) View.GONE else View.VISIBLE

        val sensitive = message.sensitive
        // Only incoming messages touch the warning; for the user's own messages it keeps whatever
        // state it had.
        if (!message.isMe && sensitiveView != null) {
            if (sensitive != null && !TextUtils.isEmpty(sensitive.value)) {
                sensitiveView!!.visibility = View.VISIBLE
                sensitiveView!!.text = sensitive.value
            } else {
                sensitiveView!!.visibility = View.GONE
            }
        }

        // Both directions use the same string resource with its two arguments swapped. Each branch
        // returns, so the final hide is skipped.
        if ("flower" == message.msgType && bottomText != null) {
            bottomText!!.visibility = View.VISIBLE
            if (message.isMe) {
                bottomText!!.text = TextHelper.getFormattedString(
                    R.string.ta_send_flower_to_you,
                    "你",
                    UserUtils.getPeerPronoun(UserRepository.getCurrentUser())
                )
                return
            }
            bottomText!!.text = TextHelper.getFormattedString(
                R.string.ta_send_flower_to_you,
                UserUtils.getPeerPronoun(UserRepository.getCurrentUser()),
                "你"
            )
            return
        }
        if ("flower_new" == message.msgType && !message.isMe && bottomText != null) {
            val match = (context as MessagesAct).getMatch()
            // The caption shows when there is no match or the match type is not the default; a
            // default match falls through and hides it.
            if (match == null || match.matchingType != Match.MATCH_TYPE_DEFAULT) {
                bottomText!!.visibility = View.VISIBLE
                bottomText!!.text = TextHelper.getString2(R.string.receive_flower_message_top_text)
                return
            }
        }
        // Every message that reaches this line hides the caption, so a view bound earlier to a
        // flower message does not keep it.
        bottomText?.visibility = View.GONE
    }
}
