/*
 * Shows the match list from MessagesRepository in a RecyclerView and keeps it pinned to the first
 * row when the user was already there as new data arrives. The dating status is cleared whenever
 * the fragment becomes visible: at setup, when it is un-hidden, and on resume while not hidden.
 * All messages are marked read on a background task when the fragment is hidden, or when it is
 * paused while visible. The adapter and layoutManager are created in onActivityCreated, so isAtTop
 * and scrollToTop must not run before then.
 */
package com.weltelor.x.main.match

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltelor.app.R
import com.weltelor.x.dating.repository.DatingRepository
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.MatchAdapter
import com.garvolia.common.android.animation.AndroidUtils
import kotlinx.android.synthetic.main.conversation_frag.*
import kotlin.jvm.JvmStatic

class MatchFragment : Fragment() {

    private lateinit var adapter: MatchAdapter
    private lateinit var layoutManager: LinearLayoutManager

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.conversation_frag, group, false)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        clearDatingStatus()
        adapter = MatchAdapter(this)
        layoutManager = LinearLayoutManager(context)
        list.layoutManager = layoutManager
        // With no item animator, submitted list changes are drawn without change animations.
        list.itemAnimator = null
        list.adapter = adapter
        // The fragment is the lifecycle owner, so updates stop reaching the adapter once it is
        // destroyed.
        MessagesRepository.getInstance().matches.observe(this, Observer {
            if (it == null) return@Observer
            // This is read before submitList so it reflects where the user was, not where the new
            // list lands.
            val shouldScroll = isAtTop()
            adapter.submitList(it)
            if (shouldScroll) {
                scrollToTop()
            }
        })

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // False clears the dating status. True hands markAsReadAll to runInBackground instead of running
        // it inline.
        if (!hidden) {
            clearDatingStatus()
        } else {
            markAllReadInBackground()
        }
    }

    private fun clearDatingStatus() {
        DatingRepository.getInstance().clearDatingStatus()
    }

    private fun markAllReadInBackground() {
        AndroidUtils.runInBackground {
            MessagesRepository.getInstance().markAsReadAll()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            clearDatingStatus()
        }
    }

    override fun onPause() {
        // The mark-as-read is queued before super.onPause() runs, and only when not hidden, in the same way
        // onResume() clears the dating status.
        if (!isHidden) {
            markAllReadInBackground()
        }
        super.onPause()
    }

    private fun isAtTop(): Boolean {
        // On an empty list this position is RecyclerView.NO_POSITION (-1), so an empty list never
        // counts as at top.
        return layoutManager.findFirstVisibleItemPosition() == 0
    }

    private fun scrollToTop() {
        // This guards against scrolling to row 0 when the adapter has no rows.
        if (adapter.itemCount == 0) return
        layoutManager.scrollToPosition(0)
    }

    companion object {
        private const val TAG = "MatchFragment"

        @JvmStatic
        fun newInstance() = MatchFragment()

    }
}
