/*
 * Shows one group post with its comments in a multi-type RecyclerView, with a bottom input bar for
 * writing comments and replies. onCreate copies the post id and the scroll and focus-comment flags
 * from the intent into PostDetailViewModel, wires the views, subscribes to the view model's
 * LiveData, and then asks it to load. From then on, LiveData emissions drive the list, the
 * counters, the group title and the send progress. The view model also holds shared state: the
 * post, the comment being replied to, a stashed draft and the comment that draft belongs to. The
 * activity reads and writes these fields directly as the keyboard opens and closes. The bottom bar
 * switches between a comment strip, a send button and an emoji panel by toggling visibility and
 * the input's end margin (16, 76 or 146 dp).
 */
package com.weltelor.group.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.PopupMenu
import androidx.collection.arrayMapOf
import androidx.core.net.toFile
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.XAct
import com.weltelor.x.group.GroupPostGate
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.isSelfPost
import com.weltelor.x.group.detail.comment.CommentCountBinder
import com.weltelor.x.group.detail.comment.CommentParentAdapter
import com.weltelor.x.group.detail.comment.CreateTimeBinder
import com.weltelor.x.group.detail.comment.DetailBinder
import com.weltelor.x.group.detail.comment.ImageBinder
import com.weltelor.x.group.detail.comment.NoCommentBinder
import com.weltelor.x.group.detail.comment.PraiseBinder
import com.weltelor.x.group.detail.comment.ReplyListBinder
import com.weltelor.x.group.detail.comment.ReplyMatchAdapter
import com.weltelor.x.group.post.group.GroupAct
import com.weltelor.x.login.user.verity.idcard.alone.KeyboardChangeListener
import com.weltelor.x.message.keyboard.Keyboard
import com.weltelor.x.profile.view.adapter.EmptySpaceBinder
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.changedBy
import kotlinx.android.synthetic.main.post_detail_act.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONObject
import rx.functions.Action1
import widget.viewutil.setThrottledClickListener

class PostDetailAct : XAct() {

    /**
     * Intent keys written by createIntent and read back in onCreate and readIntentExtras.
     */
    companion object {
        const val EXTRA_POST = "POST"
        const val EXTRA_POST_ID = "POST_ID"
        const val EXTRA_SCROLL_COMMENT = "SCROLL_COMMENT"
        const val EXTRA_COMMENT_ID = "COMMENT_ID"

        /**
         * postId must be non-zero, or onCreate finishes the screen at once. post is optional and
         * only feeds the page analytics extras in onCreate. commentId 0L is the same value
         * readIntentExtras uses when the extra is missing.
         */
        fun createIntent(context: Context, postId: Long, post: Post? = null, scrollComment: Boolean = false, commentId: Long = 0L): Intent {
            val intent = Intent(context, PostDetailAct::class.java)
            intent.putExtra(EXTRA_POST, post)
            intent.putExtra(EXTRA_POST_ID, postId)
            intent.putExtra(EXTRA_SCROLL_COMMENT, scrollComment)
            intent.putExtra(EXTRA_COMMENT_ID, commentId)
            return intent
        }
    }


    /**
     * Assigned in readIntentExtras, so any access before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: PostDetailViewModel
    /**
     * The items are replaced as a whole list on each itemsLiveData emission.
     */
    val adapter = MultiTypeAdapter()

    /**
     * Captured in onPrepareOptionsMenu so that updateCounts can re-enable the items once a post
     * arrives. It stays null until the menu is first prepared.
     */
    private var optionsMenu: Menu? = null
    /**
     * Thumb-ups for the post and for comments, and the runIfVerified gate around sending and
     * reporting, all go through this one instance.
     */
    private val moreHelper = GroupPostGate()
    var actionMode: androidx.appcompat.app.AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.post_detail_act)
        // readIntentExtras has to come first because setupViews and observeViewModel both
        // dereference viewModel. With a zero post id nothing is wired and the activity finishes.
        if (readIntentExtras()) {
            setupViews()
            observeViewModel()
            viewModel.loadPostDetail()
        } else {
            finish()
        }

        // This runs even on the finishing path. Page extras are set here only when the caller
        // passed a Post, and they are set again from the loaded post in the itemsLiveData
        // observer.
        val post = intent.getParcelableExtra<Post>(EXTRA_POST)
        post?.let {
            val pageExtra = JSONObject()
            pageExtra.put("group_id", post.groupId)
            // A null or empty image list counts as 0, because `!= false` treats null like empty.
            // Three images give 3.
            pageExtra.put("group_moment_image_number", if (post.images?.isEmpty() != false) 0 else post.images!!.size)
            pageExtra.put("moment_user_id", post.userInfo?.id ?: 0L)
            pageHelper.setPageExtras(pageExtra)
        }
    }

    /**
     * Obtains the view model, copies the three extras into it, and reports whether a usable post
     * id was supplied. The default of 0 means the extra was missing.
     */
    private fun readIntentExtras(): Boolean {
        viewModel = getViewModel(PostDetailViewModel::class.java)

        viewModel.pendingScroll = intent.getBooleanExtra(EXTRA_SCROLL_COMMENT, false)
        viewModel.postId = intent.getLongExtra(EXTRA_POST_ID, 0)
        viewModel.focusCommentId = intent.getLongExtra(EXTRA_COMMENT_ID,0)


        // For example, an intent built with postId 42 returns true, while one with no POST_ID
        // extra returns false.
        return viewModel.postId != 0L
    }

    private fun setupViews() {
        // Clearing focus keeps the input from opening the keyboard as soon as the screen appears.
        postDetailEdt.clearFocus()

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // In detail mode the title bar shows the more-menu button and hides the send button.
        new_group_post_title_menu.visibility = View.VISIBLE
        new_group_post_title_send.visibility = View.GONE
        new_group_post_title_tv.setTextColor(resources.getColor(R.color.group_blue))
        new_group_post_title_menu.setOnClickListener {
            showMoreMenu(new_group_post_title_menu)
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_more")
        }
        new_group_post_title_back.setOnClickListener {
            // Back is delegated to the view model rather than calling finish here.
            viewModel.finish()
        }
        // Each model class maps to one binder. Any item the view model emits must be one of these
        // registered types, or MultiTypeAdapter cannot bind it.
        adapter.register(DetailBinder.Model::class.java, DetailBinder {
        })
        adapter.register(CommentCountBinder.Model::class.java, CommentCountBinder())
        adapter.register(EmptySpaceBinder.Model::class.java, EmptySpaceBinder())
        adapter.register(ImageBinder.Model::class.java, ImageBinder())
        adapter.register(PraiseBinder.PraiseModel::class.java, PraiseBinder())
        adapter.register(CreateTimeBinder.Model::class.java, CreateTimeBinder())
        adapter.register(NoCommentBinder.NoCommentModel::class.java, NoCommentBinder())
        // Top-level comments. A reply tap first runs bindReplyHint, which may restore a stashed
        // draft, and only then tells the view model the reply target. The analytics use degree 1
        // and the comment's reply count.
        adapter.register(CommentParentAdapter.Model::class.java, CommentParentAdapter(onClickReComment = {
            val comment = it.model.comment
            bindReplyHint(comment)
            viewModel.onReplyCommentSelected(it)

            val extra = arrayMapOf(
                    "group_comment_degree" to 1,
                    "group_comment_id" to comment.id,
                    "group_comment_number" to (comment.replies?.size ?: 0),
                    "group_comment_user_id" to comment.userId,
                    "group_id" to viewModel.post.groupId,
                    "group_moment_id" to viewModel.post.id,
                    "group_praise_number" to comment.thumbsUpNum,
                    "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
            )
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_comment", extra)
        }, onClickPraise = {
            val comment = it.model.comment
            val extra = arrayMapOf(
                    "group_comment_id" to comment.id,
                    "group_comment_user_id" to comment.commentUserInfo.id,
                    "group_moment_id" to viewModel.post.id,
                    "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
            )
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_comment_praise", extra)
            moreHelper.thumbUpComment(this, it.model.post, it.model.comment)
        }, onLongClick = {
            DialogHelper.showCommentActionSheet(this, viewModel.post, it.model.comment) {
                // Runs as the action sheet's callback for this comment. Long press and the delete
                // button open the same sheet.
                viewModel.onCommentDeleted(it.model.comment)
            }
        }, onClickDelete = {
            DialogHelper.showCommentActionSheet(this, viewModel.post, it.model.comment) {
                viewModel.onCommentDeleted(it.model.comment)
            }
        }))
        // Nested replies use the same flow as top-level comments, except the analytics use degree
        // 2 and a comment count fixed at 0.
        adapter.register(ReplyListBinder.Model::class.java, ReplyListBinder(onClickReComment = {
            val comment = it.model.comment
            bindReplyHint(comment)
            viewModel.onReplyCommentSelected(it)

            val extra = arrayMapOf(
                    "group_comment_degree" to 2,
                    "group_comment_id" to comment.id,
                    "group_comment_number" to 0,
                    "group_comment_user_id" to comment.userId,
                    "group_id" to viewModel.post.groupId,
                    "group_moment_id" to viewModel.post.id,
                    "group_praise_number" to comment.thumbsUpNum,
                    "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
            )
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_comment", extra)
        }, onClickPraise = {
            val comment = it.model.comment
            val extra = arrayMapOf(
                    "group_comment_id" to comment.id,
                    "group_comment_user_id" to comment.commentUserInfo.id,
                    "group_moment_id" to viewModel.post.id,
                    "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
            )
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_comment_praise", extra)

            moreHelper.thumbUpComment(this, it.model.post, it.model.comment)
        }, onLongClickItem = {
            DialogHelper.showCommentActionSheet(this, viewModel.post, it.model.comment) {
                viewModel.onCommentDeleted(it.model.comment)
            }
        }, onClickDelete = {
            DialogHelper.showCommentActionSheet(this, viewModel.post, it.model.comment) {
                viewModel.onCommentDeleted(it.model.comment)
            }
        }))
        // Closing the reply tip row is handled by the view model.
        adapter.register(ReplyMatchAdapter.Model::class.java, ReplyMatchAdapter(onClickClose = {
            viewModel.dismissReplyTip()
        }))

        postDetailRv.adapter = adapter
        // With no item animator, the full-list replacement in the itemsLiveData observer redraws
        // without change animations.
        postDetailRv.itemAnimator = null
        // When the keyboard opens, the emoji panel is hidden and the comment strip goes away. The
        // end margin is 16dp for blank text, or 76dp to leave room for the send button.
        keyboardChangeListener.setKeyboardListener(object : KeyboardChangeListener.KeyboardListener {
            override fun onKeyboardChanged(isVisible: Boolean, keyboardHeight: Int) {
                if(isVisible){
                    resetBottomBar()
                    postDetailBottomCommentRoot.visibility = View.GONE
                    if (postDetailEdt.text.toString().isBlank()) {
                        postDetailBottomSendRoot.visibility = View.GONE
                        postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(16) }
                    } else {
                        postDetailBottomSendRoot.visibility = View.VISIBLE
                        postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(76) }
                    }
                }
                else {
                    // An unfinished reply is stashed before the layout is chosen. Because stashing
                    // can clear the text, the blank branch below then applies.
                    stashReplyDraft()
                    if (postDetailEdt.text.toString().isBlank()) {
                        postDetailBottomSendRoot.visibility = View.GONE
                        val params = postDetailEdt.layoutParams as RelativeLayout.LayoutParams
                        // If the emoji panel is gone, the keyboard was really dismissed, so the
                        // 146dp margin makes room for the comment strip. If the panel is showing,
                        // the user switched to emoji input and the margin stays at 16dp.
                        if (postDetailEmojiRoot.visibility == View.GONE) {
                            params.marginEnd = dpToPx(146)
                            postDetailBottomCommentRoot.visibility = View.VISIBLE
                        } else {
                            postDetailBottomCommentRoot.visibility = View.GONE
                            params.marginEnd = dpToPx(16)
                        }
                        postDetailEdt.layoutParams = params
                    } else {
                        postDetailBottomCommentRoot.visibility = View.GONE
                        postDetailBottomSendRoot.visibility = View.VISIBLE
                        postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(76) }
                    }
                }
            }
        })
        // Keeps the send button in step with the text. Typing "a" shows it at 76dp. Deleting back
        // to only spaces hides it again, because isBlank ignores whitespace.
        postDetailEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (postDetailEdt.text.toString().isBlank()) {
                    postDetailBottomSendRoot.visibility = View.GONE
                    postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(16) }
                } else {
                    postDetailBottomSendRoot.visibility = View.VISIBLE
                    postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(76) }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Tapping the input switches from the emoji panel back to the soft keyboard.
        postDetailEdt.setOnClickListener {
            showEmojiKeyboard(true)
        }
        // Only ACTION_DOWN is logged. Returning false lets the click listener above still receive
        // the tap.
        postDetailEdt.setOnTouchListener({ v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_textbox")
            }
            false
        })
        postDetailCommentIcon.setOnClickListener {
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_comment_button")
            // The position to scroll to comes back through scrollIndexLiveData.
            viewModel.scrollToFirstComment()
        }
        postDetailPraiseCountIcon.setOnClickListener {
            val extra = arrayMapOf(
                    "group_moment_id" to viewModel.post.id,
                    "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
            )
            EventTracker.sendModuleClick(pageId(), "e_group_moment_detail_praise_button", extra)

            moreHelper.thumbUpPost(this, viewModel.post)
        }
        // The trimmed text is sent inside runIfVerified. Progress and the outcome come back
        // through sendStateLiveData.
        postDetailSend.setThrottledClickListener {
            moreHelper.runIfVerified(this@PostDetailAct) {
                viewModel.sendComment(postDetailEdt.text.toString().trim())
            }
        }
        postDetailRefresh.setColorSchemeResources(R.color.textColorPrimary)
        postDetailRefresh.setOnRefreshListener {
            viewModel.reloadPost()
        }

        // Posted to the view's queue so the spinner starts after layout. It runs until the
        // itemsLiveData or loadingFailedLiveData observer clears it.
        postDetailRefresh.post { if (viewModel.postId != 0L) postDetailRefresh.isRefreshing = true }

        // The same icon toggles between the emoji panel and the soft keyboard, depending on
        // whether the panel is showing.
        postDetailEmoji.setOnClickListener {
            if (postDetailEmojiRoot.visibility == View.GONE) {
                showEmojiPanelLayout()
            } else {
                showEmojiKeyboard(true)
            }
        }
        // Reports when rows scroll into view. Only comment and reply rows produce a view event.
        // onItemHidden is a no-op.
        val rangeTracker = VisibleRangeTracker()
        rangeTracker.attach(postDetailRv)
        rangeTracker.setListener(object : VisibleRangeTracker.VisibilityListener {
            override fun onItemShown(position: Int) {
                var degree = 1
                // position indexes adapter.items, so it has to refer to the list that is currently
                // bound. Parent comments give degree 1 and replies degree 2. Any other row yields
                // null and returns early.
                val comment = when (val item = adapter.items[position]) {
                    is CommentParentAdapter.Model -> item.comment
                    is ReplyListBinder.Model -> {
                        degree = 2
                        item.comment
                    }
                    else -> null
                }

                comment ?: return

                val extra = arrayMapOf(
                        "group_comment_degree" to degree,
                        "group_comment_id" to comment.id,
                        "group_comment_number" to (comment.replies?.size ?: 0),
                        "group_comment_user_id" to comment.userId,
                        "group_id" to viewModel.post.groupId,
                        "group_moment_id" to viewModel.post.id,
                        "group_praise_number" to comment.thumbsUpNum,
                        "moment_user_id" to (viewModel.post.userInfo?.id ?: 0L)
                )

                EventTracker.sendModuleView(pageId(), "e_group_moment_detail_comment", extra)
            }

            override fun onItemHidden(position: Int) {

            }
        })
        new_group_post_title_icon.setOnClickListener {
            openGroup()
        }
        new_group_post_title_tv.setOnClickListener {
            openGroup()
        }
    }

    /**
     * Opens the group screen only once groupInfo has loaded. The entrance event is logged either
     * way.
     */
    private fun openGroup() {
        val group = viewModel.post.groupInfo
        if (group != null) {
            startActivity(GroupAct.createIntent(this, group))
        }
        EventTracker.sendModuleClick(pageId(), "e_group_post_detail_entrance")
    }

    /**
     * A zero count shows a fixed text label instead of "0", so 12 likes show as "12" but none
     * shows the label. The praise icon's selected state mirrors isThumbUped. Menu items that
     * onPrepareOptionsMenu disabled while there were no items are enabled again here.
     */
    private fun updateCounts(post: Post) {
        if (post.thumbsUpNum == 0) {
            postDetailPraiseCount.text = "赞"
        } else {
            postDetailPraiseCount.text = post.thumbsUpNum.toString()
        }
        if (post.commentsNum == 0) {
            postDetailCommentCount.text = "评论"
        } else {
            postDetailCommentCount.text = post.commentsNum.toString()
        }
        postDetailPraiseCountIcon.isSelected = post.isThumbUped

        optionsMenu?.run {
            for (i in 0 until size()) {
                getItem(i).isEnabled = true
            }
        }
    }

    /**
     * The hint names the author being replied to. A stashed draft comes back only when
     * editingComment matches this comment's id and parentId. For example, after stashing a reply
     * to comment 7, tapping 7 again restores the text with the cursor at the end. Tapping comment
     * 9 clears both the draft and the input.
     */
    private fun bindReplyHint(comment: CommentItem) {
        postDetailEdt.hint = getString(R.string.re_comment, comment.commentUserInfo.name)
        val editing = viewModel.editingComment
        if (editing == null) {
            viewModel.editingComment = null
            viewModel.draftText = null
            postDetailEdt.setText(null)
        } else if (editing.parentId == comment.parentId && editing.id == comment.id) {
            viewModel.draftText?.let {
                postDetailEdt.setText(it)
                postDetailEdt.setSelection(it.length)
            }
        } else {
            viewModel.editingComment = null
            viewModel.draftText = null
            postDetailEdt.setText(null)
        }
        // Focus has to be on the input before showSoftInput targets it.
        postDetailEdt.requestFocus()
        inputMethodManager().showSoftInput(postDetailEdt, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Runs when the keyboard hides. It stashes only if a reply is in progress and the emoji panel
     * is not showing, meaning the user closed input rather than switching to emoji. The reply
     * target moves into editingComment and the hint reverts to a plain comment, so the next send
     * is not a reply unless the same comment is tapped again.
     */
    private fun stashReplyDraft() {
        val inReplying = viewModel.replyToComment
        if (inReplying != null) {
            if (postDetailEmojiRoot.visibility == View.GONE) {
                viewModel.draftText = postDetailEdt.text.toString()
                postDetailEdt.setText(null)
                postDetailEdt.hint = getString(R.string.write_comment)
                viewModel.editingComment = viewModel.replyToComment
                viewModel.replyToComment = null
                postDetailEdt.clearFocus()
            }
        }
    }

    /**
     * When showSoftInput is true, the soft input is shown 50 ms later.
     */
    private fun showEmojiKeyboard(showSoftInput: Boolean = true) {
        // Restores the emoji icon, which showEmojiPanelLayout had swapped for a keyboard icon.
        postDetailEmoji.setBackgroundResource(R.drawable.group_post_emoj)
        resetBottomBar()
        if (showSoftInput) {
            this.postDelayed({
                inputMethodManager().showSoftInput(postDetailEdt, InputMethodManager.SHOW_IMPLICIT)
            }, 50)
        }
    }

    /**
     * Hides the emoji panel and drops the 240dp bottom margin that showEmojiPanelLayout added.
     * When the text is blank, the comment strip and the input margin are left for the caller to
     * set.
     */
    private fun resetBottomBar() {
        postDetailEmojiRoot.visibility = View.GONE
        postDetailBottomRoot.updateLayoutParams<RelativeLayout.LayoutParams> { setMargins(0, 0, 0, 0) }
        if (postDetailEdt.text.toString().isBlank()) {
            postDetailBottomSendRoot.visibility = View.GONE
        } else {
            postDetailBottomCommentRoot.visibility = View.GONE
            postDetailBottomSendRoot.visibility = View.VISIBLE
            postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(76) }
        }
    }

    /**
     * removeAllViews runs before a fresh Keyboard is inflated, so only one instance sits in the
     * panel at a time. The bar is raised 240dp to sit above the panel. The input keeps focus while
     * the soft keyboard is hidden.
     */
    private fun showEmojiPanelLayout() {

        if (postDetailEdt.text.toString().isBlank()) {
            postDetailBottomSendRoot.visibility = View.GONE
            postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(16) }
        } else {
            postDetailBottomSendRoot.visibility = View.VISIBLE
            postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(76) }
        }
        postDetailBottomCommentRoot.visibility = View.GONE
        postDetailEmojiRoot.removeAllViews()
        postDetailEmojiRoot.visibility = View.VISIBLE
        postDetailEmoji.setBackgroundResource(R.drawable.chat_keyboard)
        val keyboardLayout = layoutInflater.inflate(R.layout.messages_keyboard, postDetailEmojiRoot, false) as Keyboard
        postDetailEmojiRoot.addView(keyboardLayout)
        // The inflated keyboard gets an empty sticker bundle list.
        keyboardLayout.setStickerBundles(emptyList())
        postDetailBottomRoot.updateLayoutParams<RelativeLayout.LayoutParams> { setMargins(0, 0, 0, dpToPx(240)) }
        postDetailEdt.requestFocus()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        inputMethodManager().hideSoftInputFromWindow(postDetailEmoji.windowToken, 0)
    }

    private fun observeViewModel() {
        // Reloads only when the user actually changes (old != new), so repeated emissions of the
        // same user do not refetch.
        viewModel.currentUser.changedBy { old, new -> old != new }.observe(this, Observer {
            viewModel.reloadPost()
        })
        viewModel.postLiveData.observe(this, Observer {
            updateCounts(it)
        })
        // The whole list is replaced and the bottom bar is made visible once a list arrives. Page
        // extras are rebuilt from the loaded post with the same rules as in onCreate.
        viewModel.itemsLiveData.observe(this, Observer {
            // The refresh spinner started in setupViews is cleared when a list arrives, or by
            // the loadingFailed observer.
            postDetailRefresh.isRefreshing = false

            adapter.items = it
            adapter.notifyDataSetChanged()

            postDetailBottomRoot.visibility = View.VISIBLE

            val pageExtra = JSONObject()
            pageExtra.put("group_id", viewModel.post.groupId)
            pageExtra.put("group_moment_image_number", if (viewModel.post.images?.isEmpty() != false) 0 else viewModel.post.images!!.size)
            pageExtra.put("moment_user_id", viewModel.post.userInfo?.id
                    ?: 0L)
            pageHelper.setPageExtras(pageExtra)
        })
        // An offset of 0 puts the target row at the top of the list. The cast requires the
        // RecyclerView to use a LinearLayoutManager.
        viewModel.scrollIndexLiveData.observe(this, Observer {
            (postDetailRv.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(it, 0)
        })
        // SUCCESS clears the input, hides the keyboard and emoji panel, and restores the
        // closed-bar layout. FAIL only dismisses the progress dialog, so the typed text stays for
        // a retry. SENDING shows the dialog.
        viewModel.sendStateLiveData.observe(this, Observer {
            when (it) {
                PostDetailViewModel.SendStatus.SUCCESS -> {
                    this.hideProgressDialog()

                    postDetailEdt.setText("")

                    postDetailEdt.clearFocus()
                    hideSoftKeyboard(postDetailEdt)

                    showEmojiKeyboard(false)

                    if (postDetailEdt.text.toString().isBlank()) {
                        postDetailBottomCommentRoot.visibility = View.VISIBLE
                    } else {
                        postDetailBottomCommentRoot.visibility = View.GONE
                    }
                    postDetailBottomCommentRoot.visibility = View.VISIBLE
                    // The result is the same layout the keyboard listener sets for blank text with
                    // the emoji panel hidden: comment strip shown at 146dp.
                    postDetailEdt.updateLayoutParams<RelativeLayout.LayoutParams> { marginEnd = dpToPx(146) }
                }
                PostDetailViewModel.SendStatus.FAIL -> {
                    this.hideProgressDialog()
                }
                PostDetailViewModel.SendStatus.SENDING -> {
                    this.showProgressDialog()
                }
            }

        })
        viewModel.loadingFailedLiveData.observe(this, Observer {
            // Any failure flag emission stops the spinner.
            postDetailRefresh.isRefreshing = false
        })
        // Post updates broadcast elsewhere on this bus key are forwarded to the view model. The
        // observer is bound to this activity's lifecycle.
        LiveEventBus
                .get("EVENT_UPDATE_POST", Post::class.java)
                .observe(this, Observer {
                    viewModel.onPostUpdated(it)
                })
        viewModel.replyClearedLiveData.observe(this, Observer {
            hideSoftKeyboard(postDetailEdt)
        })
        // The pair carries the group name first and its image second. The title icon and text
        // become visible only after this emission.
        viewModel.groupInfoLiveData.observe(this, Observer {
            new_group_post_title_icon.visibility = View.VISIBLE
            new_group_post_title_tv.visibility = View.VISIBLE
            XApp.imageLoader.load(new_group_post_title_icon, it.second)
            new_group_post_title_tv.text = it.first
        })
    }

    /**
     * Marks the window's soft input state as hidden, then hides the soft keyboard through the
     * view's window token.
     */
    fun hideSoftKeyboard(view: View) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        inputMethodManager().hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.post_detail_menu, menu)
        return true
    }

    /**
     * Before any items exist, every item is disabled. After that, report is removed for the user's
     * own post and delete for anyone else's. Removed items stay off this Menu object on later
     * calls.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        optionsMenu = menu
        if (viewModel.hasItems()) {
            if (viewModel.post.isSelfPost()) {
                menu.removeItem(R.id.post_detail_report)
            } else {
                menu.removeItem(R.id.post_detail_delete)
            }
        } else {
            for (i in 0 until menu.size()) {
                menu.getItem(i).isEnabled = false
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Reporting is gated by runIfVerified, and the text from the input dialog is passed to
        // reportPost.
        return when (item?.itemId) {
            R.id.post_detail_report -> {
                moreHelper.runIfVerified(this) {
                    DialogHelper.showWeChatInputDialog(this, Action1<String> {
                        viewModel.reportPost(it)
                    })
                }
                true
            }
            R.id.post_detail_delete -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Exposes the comment input to other code that needs the same EditText.
     */
    val commentEditText: EditText
        get() = postDetailEdt

    /**
     * Expects at least one Uri, and only the first is uploaded. toFile accepts only file-scheme
     * Uris and throws IllegalArgumentException for any other scheme.
     */
    override fun onImagesSelected(uriList: ArrayList<Uri>) {
        UserRepository.uploadMedia(uriList[0].toFile())
    }

    /**
     * Does nothing until the post has items. The user's own post inflates the menu with delete,
     * and other posts inflate the report menu.
     */
    private fun showMoreMenu(view: View) {
        val popupMenu = PopupMenu(this, view)
        if (!viewModel.hasItems()) return
        if (viewModel.post.isSelfPost()) {
            popupMenu.menuInflater.inflate(R.menu.post_detail_me_menu, popupMenu.menu)
        } else {
            popupMenu.menuInflater.inflate(R.menu.post_detail_menu, popupMenu.menu)
        }
        popupMenu.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.post_detail_report -> {
                    moreHelper.runIfVerified(this) {
                        DialogHelper.showWeChatInputDialog(this, Action1<String> {
                            viewModel.reportPost(it)
                        })
                    }
                }
                R.id.post_detail_delete -> {
                    viewModel.deletePost()
                }
            }
            true
        }
        popupMenu.setOnDismissListener { }
        popupMenu.show()
    }

    /**
     * The page key attached to every analytics event sent from this screen.
     */
    override fun pageId(): String = "p_group_moment_detail"

    /**
     * Created on first access, which happens in setupViews when the keyboard listener is set.
     */
    private val keyboardChangeListener: KeyboardChangeListener by lazy {
        KeyboardChangeListener.create(this)
    }
}
