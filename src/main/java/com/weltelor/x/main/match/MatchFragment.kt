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

    override fun a(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.conversation_frag, group, false)
    }

    override fun d(bundle: Bundle?) {
        super.d(bundle)
        pauseDatingTasks()
        adapter = MatchAdapter(this)
        layoutManager = LinearLayoutManager(y())
        list.layoutManager = layoutManager
        // With no item animator, list updates are applied without animating moved or changed rows.
        list.itemAnimator = null
        list.adapter = adapter
        MessagesRepository.instance.matchesPaged.observe(this, Observer {
            // Null emissions are dropped, so the adapter keeps its current list.
            if (it == null) return@Observer
            // Read before the adapter receives the new list, because reading it afterwards would
            // reflect the updated positions.
            val shouldScroll = isAtTop()
            adapter.a(it)
            if (shouldScroll) {
                scrollToTop()
            }
        })

    }

    override fun c(z: Boolean) {
        super.c(z)
        // False pauses dating tasks. True hands clearMatches to runInBackground instead of running
        // it inline.
        if (!z) {
            pauseDatingTasks()
        } else {
            postReset()
        }
    }

    private fun pauseDatingTasks() {
        DatingRepository.instance.pause()
    }

    private fun postReset() {
        AndroidUtils.runInBackground {
            MessagesRepository.instance.clearMatches()
        }
    }

    override fun Z() {
        super.Z()
        if (!Q()) {
            pauseDatingTasks()
        }
    }

    override fun k() {
        // The reset is queued before super.k() runs, and only when Q() is false, in the same way
        // Z() pauses.
        if (!Q()) {
            postReset()
        }
        super.k()
    }

    private fun isAtTop(): Boolean {
        return layoutManager.u() == 0
    }

    private fun scrollToTop() {
        if (adapter.a() == 0) return
        layoutManager.e(0)
    }

    companion object {
        private const val TAG = "MatchFragment"

        @JvmStatic
        fun newInstance() = MatchFragment()

    }
}
