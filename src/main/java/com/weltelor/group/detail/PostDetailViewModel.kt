/*
 * Drives a post detail screen: it loads a post and its comments, flattens them into one list of
 * row models in itemsLiveData, and publishes the scroll target, send state and group name and icon
 * as LiveData for the view. loadPostDetail is the entry point. It either binds an already-supplied
 * post and fetches only its comments, or fetches post and comments together by postId. Both paths
 * end in bindPost, which rebuilds the whole list each time. Sending a comment checks and then
 * updates a JSON record in a string preference that limits repeated identical text. It then
 * refetches comments so the list is rebuilt.
 */
package com.weltelor.group.detail

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.GetCommentsResp
import com.weltelor.x.group.data.Group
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
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.network.JsonCodec
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.interceptor.HeaderInterceptor
import com.weltelor.x.profile.view.adapter.EmptySpaceBinder
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.StringPreference
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import java.util.Date

/**
 * Holds the reply and edit targets, the tip flags and the repeat-send record between calls, so
 * several methods depend on which post was bound last.
 */
class PostDetailViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {
    val currentUser: LiveData<User> = UserRepository.getCurrentUserLiveData()
    val postLiveData = MutableLiveData<Post>()
    val itemsLiveData = MutableLiveData<List<Any>>()
    val scrollIndexLiveData = MutableLiveData<Int>()
    val replyClearedLiveData = MutableLiveData<Boolean>()
    var draftText: String? = null
    var inputText: String = ""
    val sendStateLiveData = MutableLiveData<SendStatus>()
    /**
     * Stores one serialized CommentRepeat: the last sent text, how often it was sent and when the
     * record started.
     */
    private val commentRepeatStore = StringPreference("commentRepeat", "")

    /**
     * Reused as the single placeholder row whenever the bound post has no comments.
     */
    private val emptyCommentsItem = NoCommentBinder.NoCommentModel("")
    val loadingFailedLiveData = MutableLiveData<Boolean>()

    // 配置相关
    lateinit var post: Post
    /**
     * When this is 0 the caller must have set post instead, because loadPostDetail then reads the
     * lateinit field directly.
     */
    var postId: Long = 0L
    var pendingScroll: Boolean = false
    var focusCommentId: Long = 0L
    var replyToComment: CommentItem? = null
    var editingComment: CommentItem? = null
    /**
     * The key is built once from the user id at construction time; with no current user the string
     * template writes "null" into the key.
     */
    private val showReplyTipOwner = BooleanPreference("enableShowReplyTipOwner_${UserRepository.getCurrentUser()?.id}", true)
    private val showReplyTipLook = BooleanPreference("enableShowReplyTipLook_${UserRepository.getCurrentUser()?.id}", true)

    /**
     * A var so it can be replaced, but loadPostDetail still records read ids on
     * GroupPostRepository directly.
     */
    var repository: GroupPostRepository = GroupPostRepository
    val groupInfoLiveData = MutableLiveData<Pair<String, String>>()

    @SuppressLint("CheckResult")
    fun loadPostDetail() {
        // A supplied post is shown at once and only its comments are fetched; otherwise post and
        // comments arrive together from fetchPost.
        if (postId == 0L) {
            bindPost(post, pendingScroll, focusCommentId)
            fetchComments()
            GroupPostRepository.addReadPostId(post.id)
        } else {
            fetchPost(postId, pendingScroll, focusCommentId)
            GroupPostRepository.addReadPostId(postId)
        }
    }

    @SuppressLint("CheckResult")
    fun fetchPost(postId: Long, scroll: Boolean = false, focusCommentId: Long = 0L) {
        // zip waits for both requests and emits one Post, with the comment list attached by
        // PostCommentsMerger; if either request fails, loadingFailedLiveData is set.
        Observable
            .zip(
                repository.updatePost(postId),
                repository.getComments(postId),
                PostCommentsMerger
            )
            .compose(RxUtils.ioMainTransformer())
            .subscribe({
                bindPost(it, scroll, focusCommentId)
                // groupInfo is asserted non-null, so a response without it throws here after the
                // list has already been bound.
                publishGroupInfo(it.groupInfo!!)
            }, {
                loadingFailedLiveData.postValue(true)
                ErrorHandler2.handleDefault(it)
            })
    }

    private object PostCommentsMerger : BiFunction<Post, GetCommentsResp, Post> {
        @Throws(Exception::class)
        override fun apply(post: Post, comments: GetCommentsResp): Post {
            // Mutates and returns the fetched post itself rather than a copy.
            post.comments = comments.comments
            return post
        }
    }

    private fun publishGroupInfo(groupInfo: Group) {
        groupInfoLiveData.postValue(groupInfo.name to groupInfo.icon)
    }

    @SuppressLint("CheckResult")
    fun fetchComments() {
        // Requires post to be initialized. It replaces only the comment list and rebinds without
        // scrolling. Failures are only passed to the error handler and never set
        // loadingFailedLiveData.
        repository.getComments(post.id)
            .compose(RxUtils.ioMainTransformer())
            .subscribe({
                post.comments = it.comments
                bindPost(post)
            }, LoadCommentsErrorConsumer)
    }

    /**
     * Order of rows: detail, one row per image, praise if anyone liked it, create time, comment
     * count, an optional tip, then each comment followed by its replies, a placeholder when there
     * are no comments, and a 50 spacer. createdTime must be non-null. Uses setValue, so it must
     * run on the main thread.
     */
    private fun bindPost(post: Post, scroll: Boolean = false, focusCommentId: Long = 0L) {
        this.post = post
        val items = mutableListOf<Any>()
        items += DetailBinder.Model(post)
        post.images?.forEach {
            items += ImageBinder.Model(it)
        }
        if ((post.thumbUpUsers?.size ?: 0) > 0) {
            items += PraiseBinder.PraiseModel(post)
        }
        items += CreateTimeBinder.Model(post.createdTime!!)
        items += CommentCountBinder.Model(post.commentsNum)
        if (post.isSelfPost()) {
            // The owner and other viewers see different tips, each hidden once its flag is set to
            // false by dismissReplyTip.
            if (showReplyTipOwner.get() == true) {
                items += ReplyMatchAdapter.Model("与评论你的人配对聊天，进入ta的资料页，点击「聊天」按钮开始聊天")
            }
        } else {
            if (showReplyTipLook.get() == true) {
                items += ReplyMatchAdapter.Model("帖子的主人可以选择与评论者直接配对聊天，优质的评论会引起Ta的注意！")
            }
        }
        post.comments?.forEach { comment ->
            val focusThis = focusCommentId == comment.id
            items += CommentParentAdapter.Model(
                post,
                comment,
                focusThis
            )
            comment.replies?.forEach {
                items += ReplyListBinder.Model(post, it, it.id == focusCommentId)
            }
        }
        if (post.comments.isNullOrEmpty()) {
            items += emptyCommentsItem
        }
        items += EmptySpaceBinder.Model(50)
        postLiveData.value = post
        itemsLiveData.value = items
        // If both scroll and focusCommentId are given, the focus scroll is posted last.
        if (scroll) {
            scrollToCommentCount()
        }
        if (focusCommentId > 0) {
            scrollToReply(focusCommentId)
        }
    }

    /**
     * 跳到帖子的第一条评论
     */
    fun scrollToFirstComment() {
        // With comments, the target is the comment-count row, which bindPost always adds once.
        // Without comments, the target is the placeholder row.
        itemsLiveData.value?.forEachIndexed { index, item ->
            if (post.comments.isNullOrEmpty()) {
                if (item is NoCommentBinder.NoCommentModel) {
                    scrollIndexLiveData.postValue(index)
                }
            } else {
                if (item is CommentCountBinder.Model) {
                    scrollIndexLiveData.postValue(index)
                }
            }
        }
    }

    private fun scrollToComment(commentId: Long) {
        itemsLiveData.value?.forEachIndexed { index, item ->
            if (item is CommentParentAdapter.Model && item.comment.id == commentId) {
                scrollIndexLiveData.postValue(index)
            }
        }
    }

    private fun scrollToCommentCount() {
        itemsLiveData.value?.forEachIndexed { index, item ->
            if (item is CommentCountBinder.Model) {
                scrollIndexLiveData.postValue(index)
            }
        }
    }

    /**
     * Searches parent and reply rows alike. Each match is posted, and LiveData delivers only the
     * latest pending postValue.
     */
    private fun scrollToReply(replyId: Long) {
        itemsLiveData.value?.forEachIndexed { index, item ->
            when (item) {
                is ReplyListBinder.Model -> {
                    if (item.comment.id == replyId) {
                        scrollIndexLiveData.postValue(index)
                    }
                }
                is CommentParentAdapter.Model -> {
                    if (item.comment.id == replyId) {
                        scrollIndexLiveData.postValue(index)
                    }
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    fun toggleLike() {
        repository.thumbUpPost(post)
    }

    fun onReplyCommentSelected(actions: ReplyListBinder.ReplyListItemActions) {
        // Only stores the target; the next sendComment sees a non-null replyToComment and takes
        // the reply path.
        replyToComment = actions.model.comment
    }

    fun onReplyCommentSelected(actions: CommentParentAdapter.CommentParentHolder) {
        replyToComment = actions.model.comment
    }

    @SuppressLint("CheckResult")
    fun sendComment(content: String) {
        // A missing or unparsable record leaves commentRepeat null, which never blocks the send.
        val cacheCommendDataJson = commentRepeatStore.get() ?: ""
        var commentRepeat: CommentRepeat? = null
        try {
            commentRepeat = JsonCodec.instance().parse(cacheCommendDataJson, CommentRepeat::class.java)
        } catch (e: Exception) {
        }
        // Example: the first send of some text stores count 1, and a second identical send within
        // 86,400,000 ms of the record's start raises it to 2. A third identical attempt in that
        // window is refused here. The window is measured from the record's timestamp, which later
        // repeats do not move.
        if (commentRepeat != null && commentRepeat.comment == content && HeaderInterceptor.currentDate.time <= commentRepeat.data + 24 * 60 * 60 * 1000 && commentRepeat.count >= 2) {
            showMessage("评论失败，请不要一直发送重复的内容，走心的内容才能让对方注意到你～")
            return
        }
        val commentReplyId: Long
        val toUserId: Long
        val parentCommentId: Long
        val postId = post.id
        var commentId = 0L

        if (replyToComment == null) {
            toUserId = post.userInfo?.id ?: 0
            commentReplyId = 0L
            parentCommentId = 0L
        } else {
            // For a comment with id 12 and parentId 7, commentReplyId is 7 while commentId and
            // replyToId are 12. For a comment with id 7 and parentId 0, all three are 7.
            commentReplyId = replyToComment!!.parentId.takeIf { it > 0 } ?: replyToComment!!.id
            toUserId = replyToComment!!.userId
            commentId = replyToComment!!.id
            parentCommentId = replyToComment!!.id
        }

        if (replyToComment == null) {
            // A top-level comment is addressed to the post's author, or to 0 when userInfo is
            // missing.
            repository.sendComment(post, content, toUserId = toUserId)
                .doOnSubscribe { sendStateLiveData.postValue(SendStatus.SENDING) }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    onCommentSent(it)
                }, {
                    sendStateLiveData.postValue(SendStatus.FAIL)
                    ErrorHandler2.handleDefault(it)
                })
        } else {
            repository.sendReplyComment(
                post,
                content,
                commentId = commentId,
                commentReplyId = commentReplyId,
                replyToId = parentCommentId,
                toUserId = toUserId
            )
                .doOnSubscribe { sendStateLiveData.postValue(SendStatus.SENDING) }
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    onCommentSent(it)
                }, {
                    sendStateLiveData.postValue(SendStatus.FAIL)
                    ErrorHandler2.handleDefault(it)
                })
        }
    }

    /**
     * Reports success, clears the draft and edit target, and refetches comments so the new comment
     * appears through bindPost. It then updates the repeat record.
     */
    private fun onCommentSent(comment: CommentItem) {
        sendStateLiveData.postValue(SendStatus.SUCCESS)
        editingComment = null
        draftText = null
        fetchComments()
        showMessage("发送成功")
        val cacheCommendDataJson = commentRepeatStore.get() ?: ""
        var commentRepeat: CommentRepeat? = null
        try {
            commentRepeat = JsonCodec.instance().parse(cacheCommendDataJson, CommentRepeat::class.java)
        } catch (e: Exception) {
        }
        // The record is matched against the text returned by the server, not the text the user
        // typed.
        if (commentRepeat != null && commentRepeat.comment == comment.textContent) {
            // After the 24 hour window a matching text restarts the record with count 1 and a
            // fresh timestamp.
            if (HeaderInterceptor.currentDate.time > commentRepeat.data + 24 * 60 * 60 * 1000) {
                val cacheCommentData = CommentRepeat(comment = comment.textContent)
                var json: String? = null
                try {
                    json = JsonCodec.instance().toString(cacheCommentData)
                } catch (e: Exception) {
                }
                // If serialization failed, json is still null when it is stored.
                commentRepeatStore.set(json)
            } else {
                commentRepeat.count += 1
                var json: String? = null
                try {
                    json = JsonCodec.instance().toString(commentRepeat)
                } catch (e: Exception) {
                }
                commentRepeatStore.set(json)
            }
        } else {
            // Any different text replaces the record, so only the most recent text is tracked.
            val cacheCommentData = CommentRepeat(comment = comment.textContent)
            var json: String? = null
            try {
                json = JsonCodec.instance().toString(cacheCommentData)
            } catch (e: Exception) {
            }
            commentRepeatStore.set(json)
        }
    }

    /**
     * data holds the record's start time in milliseconds, taken from the device clock at
     * construction.
     */
    private data class CommentRepeat(
        val comment: String = "",
        var count: Int = 1,
        var data: Long = Date().time
    )

    fun reloadPost() {
        /**
         * Refetches by id without scrolling or focusing, whichever way the post was first
         * supplied.
         */
        fetchPost(if (postId == 0L) post.id else postId)
    }

    @SuppressLint("CheckResult")
    fun deletePost() {
        // The loading indicator is shown on subscribe and hidden on both outcomes; on success the
        // screen is closed.
        repository.deletePost(post.id)
            .doOnSubscribe {
                showLoading()
            }
            .subscribe({
                hideLoading()
                showMessageRes(R.string.tip_delete_success)
                finishAct()
            }, {
                hideLoading()
                ErrorHandler2.handleDefault(it)
            })
    }

    fun hasItems() = !itemsLiveData.value.isNullOrEmpty()

    fun onPostUpdated(post: Post) {
        // Updates for other posts are ignored; a matching update rebinds with the post as given.
        if (post.id == this.post.id) {
            bindPost(post)
        }
    }

    @SuppressLint("CheckResult")
    fun reportPost(content: String) {
        // Success shows the report tip; errors only go to the default handler.
        repository.reportPost(post.id, content).subscribe({ showMessageRes(R.string.tip_report) }, ReportErrorConsumer)
    }

    private object ReportErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            ErrorHandler2.handleDefault(throwable)
        }
    }

    fun onCommentDeleted(comment: CommentItem) {
        val commentId = comment.id
        // Reply and edit targets are cleared only when the deleted comment is the one being
        // edited, but replyClearedLiveData is posted for every deletion.
        if (commentId == editingComment?.id) {
            replyToComment = null
            editingComment = null
        }
        replyClearedLiveData.postValue(true)
    }

    private object LoadCommentsErrorConsumer : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            ErrorHandler2.handleDefault(throwable)
        }
    }

    fun finish() {
        finishAct()
    }

    fun dismissReplyTip() {
        // Persists the flag for the current role and rebinds at once so the tip row disappears.
        if (post.isSelfPost()) {
            showReplyTipOwner.set(false)
        } else {
            showReplyTipLook.set(false)
        }
        bindPost(post)
    }

    /**
     * SENDING is posted on subscribe and is then followed by SUCCESS or FAIL.
     */
    enum class SendStatus {
        SUCCESS,
        SENDING,
        FAIL
    }
}
