/*
 * Long-press handler that opens the video chat for its dating from the holder view's context,
 * which it casts to Activity, and returns true to consume the event.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.app.Activity
import android.view.View
import com.weltelor.x.dating.data.Dating
import com.weltelor.x.dating.ui.VideoChatActivity

internal class DatingLongClickListener(private val holder: DatingCardViewHolder, val dating: Dating) : View.OnLongClickListener {
    override fun onLongClick(view: View?): Boolean {
        VideoChatActivity.start(holder.containerView!!.context as Activity, dating)
        return true
    }
}
