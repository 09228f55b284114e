/*
 * Header that shows a prompt to turn on notifications while StateManager reports the closed state.
 * It observes the app state LiveData with the fragment as lifecycle owner and re-checks the state
 * on each emission. In the closed state it inflates the prompt once and logs a view event; in any
 * other state it removes the prompt. The private constructor ensures the fragment is set before
 * observing starts.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.AppEventBus
import com.weltelor.x.notification.StateManager
import com.weltelor.x.message.ui.ConversationFragment
import com.weltelor.x.statistics.EventTracker

class NotificationHeadView : FrameLayout {
    private var notificationView: View? = null
    private lateinit var mFragment: ConversationFragment

    private constructor(context: Context) : super(context)

    constructor(context: Context, fragment: ConversationFragment) : this(context) {
        this.mFragment = fragment
        observeData()
    }

    private fun observeData() {

        this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        AppEventBus.getStateLiveData().observe(mFragment, Observer {
            updateVisibility()
        })
    }

  private   fun updateVisibility() {
        if (StateManager.getState() == StateManager.State.closed) {
            if (notificationView == null) {
                inflateNotification()
            }
        } else {
            if (notificationView != null) {
                removeAllViews()
                notificationView = null
            }
        }
    }

    private fun inflateNotification() {
        // With attachToRoot set to true, inflate returns this view, so the field acts as a
        // shown-or-not flag.
        notificationView = LayoutInflater.from(context).inflate(R.layout.conversation_head_notification_layout, this, true)
        // Tapping the open area asks StateManager to open notifications and logs a click under the
        // fragment's page id.
        notificationView?.findViewById<View>(R.id.openNotify)?.setOnClickListener { v: View ->
            StateManager.openNotify()
            val pageId = mFragment.pageId()
            EventTracker.sendModuleClick(pageId, "e_chatlist_inform_open_area")
        }
        val pageId = mFragment.pageId()
        EventTracker.sendModuleView(pageId, "e_chatlist_inform_open_area")
    }

}
