/*
 * Lists conversations from the shared MessagesRepository in a RecyclerView and shows empty_view
 * when there are none. onCreate sets up the layout manager and a ConversationAdapter, then
 * observes the repository's LiveData with this activity as lifecycle owner, so updates arrive only
 * while the activity is active. Each update toggles the empty view and pushes the list into the
 * adapter. If the first row was visible before the update, the list scrolls back to the top.
 */
package com.weltelor.x.message.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.message.data.Conversation
import com.weltelor.x.message.repository.MessagesRepository

class SameCityConversationAct : BaseActivity() {

    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: ConversationAdapter
    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, SameCityConversationAct::class.java))
        }
    }

    override fun pageId(): String = "p_hello_view"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.say_hello_list_act)
        val title = getString(R.string.title_same_city_act)
        setActionBarTitle(title)
        adapter = ConversationAdapter(this, 1)
        layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list).layoutManager = layoutManager
        // With no item animator, adapter changes show at once, without animation.
        findViewById<RecyclerView>(R.id.list).itemAnimator = null
        findViewById<RecyclerView>(R.id.list).adapter = adapter
        MessagesRepository.getInstance().getConversationsLive().observe(this, Observer { list -> updateConversations(list) })
    }

    private fun updateConversations(list: List<Conversation>?) {
        if (list == null || list.isEmpty()) {
            findViewById<TextView>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.empty_view).visibility = View.GONE
        }

        // A null list shows the empty view but leaves the adapter's current contents untouched.
        list?.let {
            // The position is read before the adapter update, because the update can change which
            // item sits at the first visible position.
            var isAtTop = isAtTop()
            adapter.updateConversations(it)
            if (isAtTop) {
                scrollToTop()
            }
        }
    }

    private fun isAtTop(): Boolean {
        return layoutManager.findFirstVisibleItemPosition() == 0
    }

    private fun scrollToTop() {
        // Returns early on an empty adapter, so position 0 is only scrolled to when it exists.
        if (adapter.itemCount == 0) return;
        layoutManager.scrollToPosition(0)
    }
}
