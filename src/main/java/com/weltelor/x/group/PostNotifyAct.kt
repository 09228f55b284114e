/*
 * Shows the group notification list held by GroupNotifyViewModel in a RecyclerView. A
 * MultiTypeAdapter maps the single GroupNotify class to one of three binders by notifyType.
 * onCreate fetches the view model, builds the layout manager and adapter, then registers the
 * observer and requests a sync. Each emitted list replaces viewModel.notifies. An empty list shows
 * the empty page; otherwise the new list is diffed against the previous one and the list scrolls
 * back to the top. Stopping the screen marks all notifications read.
 */
package com.weltelor.x.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.group.data.GroupNotify
import com.weltelor.x.group.feed.CommentNotifyBinder
import com.weltelor.x.group.feed.GroupNotifyAdapter
import com.weltelor.x.group.feed.NormalNotifyBinder
import com.weltelor.x.group.viewmodel.GroupNotifyViewModel
import com.garvolia.common.android.animation.AndroidUtils
import kotlinx.android.synthetic.main.activity_group_notification.*
import me.drakeet.multitype.MultiTypeAdapter

class PostNotifyAct : BaseActivity() {
    companion object {
        /**
         * Both helpers build an explicit intent to this screen with no extras.
         */
        fun start(act: Activity) {
            act.startActivity(createIntent(act))
        }
        
        fun createIntent(act: Activity): Intent {
            return Intent(act, PostNotifyAct::class.java)
        }
    }
    
    private lateinit var viewModel: GroupNotifyViewModel
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: MultiTypeAdapter
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.activity_group_notification)
        
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        
        initViewModel()
        initViews()
        setupRecyclerView()
        observeViewModel()
    }
    
    private fun initViewModel() {
        viewModel = getViewModel(GroupNotifyViewModel::class.java)
    }
    
    private fun initViews() {
        // Kept in a field because scrollToTopDelayed queries the first visible position.
        layoutManager = LinearLayoutManager(this)
    }
    
    private fun setupRecyclerView() {
        notifyList.layoutManager = layoutManager
        
        // With no item animator, the diff updates dispatched below are applied without change
        // animations.
        notifyList.itemAnimator = null
        
        adapter = MultiTypeAdapter()
        // A one-to-many registration: the class linker must return one of these three binder
        // classes for each item.
        adapter.register(GroupNotify::class.java)
            .to(
                NormalNotifyBinder(this),
                CommentNotifyBinder(this),
                GroupNotifyAdapter(this)
            )
            .withClassLinker { _, groupNotify ->
                // Picks the item binder by the notify type
                when (groupNotify.notifyType) {
                    // Praise types use NormalNotifyBinder, comment and reply types use
                    // CommentNotifyBinder, and like types use GroupNotifyAdapter. Any other type
                    // falls back to CommentNotifyBinder.
                    GroupNotify.NOTIFY_TYPE_DONGTAI_PRAISE, GroupNotify.NOTIFY_TYPE_PINGLUN_PRAISE -> NormalNotifyBinder::class.java
                    GroupNotify.NOTIFY_TYPE_PINGLUN, GroupNotify.NOTIFY_TYPE_REPLY -> CommentNotifyBinder::class.java
                    GroupNotify.NOTIFY_TYPE_DONGTAI_LIKE, GroupNotify.NOTIFY_TYPE_PINGLUN_LIKE -> GroupNotifyAdapter::class.java
                    else -> CommentNotifyBinder::class.java
                }
            }
        
        notifyList.adapter = adapter
    }
    
    private fun observeViewModel() {
        // The observer is registered first, then the view model is asked to sync.
        observeNotifies()
        viewModel.syncNotifies()
    }
    
    private fun observeNotifies() {
        // The lambda exposes the activity's lifecycle as a LifecycleOwner, so updates stop when
        // the activity is destroyed.
        viewModel.observeNotifies().observe(LifecycleOwner { lifecycle }, object: Observer<List<GroupNotify>> {
            override fun onChanged(list: List<GroupNotify>) {
                // An empty update clears viewModel.notifies and the adapter, then shows the empty page.
                if (list.isEmpty()) {
                    viewModel.notifies = list
                    adapter.items = viewModel.notifies
                    adapter.notifyDataSetChanged()
                    showEmptyPage()
                } else {
                    notifyEmptyPage.visibility = View.GONE
                    
                    // The previous list is captured before the replacement. Otherwise the callback
                    // would compare the new list against itself and dispatch no changes.
                    val oldItems = viewModel.notifies
                    viewModel.notifies = list
                    // The adapter gets the new items before the diff is dispatched, so binders
                    // read the new list at the positions it reports.
                    adapter.items = viewModel.notifies
                    
                    val callBack = object : DiffUtil.Callback() {
                        override fun getOldListSize(): Int {
                            return oldItems.size
                        }
                        
                        override fun getNewListSize(): Int {
                            return viewModel.notifies.size
                        }
                        
                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            val oldPost = oldItems[oldItemPosition]
                            val newPost = viewModel.notifies[newItemPosition]
                            // Matching by id keeps an entry with the same id but changed fields as
                            // a change, not a removal plus an insertion.
                            return oldPost.id == newPost.id
                        }
                        
                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            val oldPost = oldItems[oldItemPosition]
                            val newPost = viewModel.notifies[newItemPosition]
                            return oldPost == newPost
                        }
                    }
                    
                    // The diff is computed synchronously on the main thread inside the observer.
                    val diff = DiffUtil.calculateDiff(callBack)
                    diff.dispatchUpdatesTo(adapter)
                    
                    scrollToTopDelayed()
                }
            }
        })
    }
    
    private fun scrollToTopDelayed() {
        // With nothing shown there is no position to scroll to.
        if (adapter.itemCount == 0) {
            return
        }
        
        // The check is posted 50 ms later, after the current update pass, so it reads the layout
        // with the diff applied.
        AndroidUtils.runOnMainThreadDelayed(Runnable {
            // Move the list back to its first item
            if (layoutManager.findFirstVisibleItemPosition() > 0) {
                // The jump lands the list at the top, and the smooth scroll call finishes any
                // remaining offset.
                layoutManager.scrollToPosition(0)
                notifyList.smoothScrollToPosition(0)
            }
        }, 50)
    }
    
    private fun showEmptyPage() {
        notifyEmptyPage.visibility = View.VISIBLE
    }
    
    override fun onStop() {
        super.onStop()
        // Runs on every stop, including when the user leaves the screen.
        viewModel.markAllRead()
    }
    
    override fun pageId(): String {
        return "p_group_inform"
    }
}
