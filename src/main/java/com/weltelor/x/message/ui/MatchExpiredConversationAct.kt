/*
 * Shows a conversation screen that hosts a ConversationFragment whose arguments set
 * key_match_expired to true, under a fixed action bar title. start launches it from any Activity.
 * onCreate must set the layout before adding the fragment, because the transaction needs its
 * container to exist. setEmptyVisible lets other code show or hide the empty_view layout.
 */
package com.weltelor.x.message.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity

class MatchExpiredConversationAct : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, MatchExpiredConversationAct::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.match_expired_conversation)
        setActionBarTitle("过期对话")
        showMatchExpiredFragment()
    }

    private fun showMatchExpiredFragment() {
        supportFragmentManager.beginTransaction()
            .add(com.garvolia.foxstatistics.R.id.content, ConversationFragment.newInstance().apply {
                arguments = Bundle().apply {
                    putBoolean("key_match_expired", true)
                }
            })
            .commit()
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden empty view takes no layout space.
     */
    fun setEmptyVisible(visible: Boolean) {
        if (visible) {
            findViewById<RelativeLayout>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.empty_view).visibility = View.GONE
        }
    }
}
