package com.weltelor.x.message.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.base.BaseFragment
import com.weltelor.x.message.repository.MessagesRepository
import com.weltelor.x.message.ui.item.NotificationHeadView

/**
 * The conversation tab: the user's conversations, sorted by [ConversationListViewModel] (team and
 * "who liked me" rows first, then pinned, then the rest). With [KEY_MATCH_EXPIRED] it lists only
 * the expired matches, for [MatchExpiredConversationAct].
 */
class ConversationFragment : BaseFragment() {

    companion object {
        const val KEY_MATCH_EXPIRED = "key_match_expired"

        /** True while a conversation list is shown to the user. */
        @JvmStatic
        val liveData = MutableLiveData<Boolean>()

        @JvmStatic
        fun newInstance(): ConversationFragment = ConversationFragment()
    }

    private lateinit var viewModel: ConversationListViewModel
    private lateinit var adapter: ConversationAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.conversation_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val matchExpired = arguments?.getBoolean(KEY_MATCH_EXPIRED, false) ?: false
        viewModel = ViewModelProviders.of(this).get(ConversationListViewModel::class.java)
        viewModel.hideExpired = matchExpired
        adapter = ConversationAdapter(viewLifecycleOwner, ConversationAdapter.TYPE_CONVERSATION)
        // The push-permission prompt sits above the list of the conversation tab.
        if (!matchExpired) {
            view.findViewById<ViewGroup>(R.id.conversationHead)?.addView(NotificationHeadView(requireContext(), this))
        }
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        viewModel.conversations.observe(viewLifecycleOwner, Observer { conversations ->
            val sorted = viewModel.sortConversations(conversations ?: emptyList())
            adapter.updateConversations(sorted)
            (activity as? MatchExpiredConversationAct)?.setEmptyVisible(sorted.isEmpty())
        })
    }

    override fun onResume() {
        super.onResume()
        liveData.value = !isHidden
        if (!isHidden) refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        liveData.value = !hidden && isResumed
        if (!hidden) refresh()
    }

    /** Each time the list is shown it fetches the matches and messages that came meanwhile. */
    private fun refresh() {
        MessagesRepository.getInstance().refreshMatchesAsync()
        ConversationRefreshTask.run()
    }

    override fun pageId(): String = "p_message_list_view"

    override fun onPause() {
        super.onPause()
        liveData.value = false
    }
}
