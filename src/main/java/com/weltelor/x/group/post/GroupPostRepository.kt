/*
 * Keeps the group-post state and calls for the app in one singleton: a cached group list in
 * LiveData, paged feeds built from data source factories, the post-creation pipeline and comment,
 * like, report and delete calls to GroupApi. Creating a post runs three stages in order: compress
 * local images, upload them, then send the post. All progress goes out on one mutable UpGroupModel
 * that is emitted again after each change. Likes, comments and deletes change the local Post or
 * CommentItem and announce it through LiveEventBus. Read post ids gather in an in-memory set that
 * is either flushed to the server or attached to the next feed fetch, and ids are removed only
 * after the server answers.
 */
package com.weltelor.x.group.post

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.annotation.MainThread
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.data.Image
import com.weltelor.x.data.isLocalFile
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.group.api.GroupApi
import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.GetCommentsResp
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.data.GroupActivity
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.GroupTags
import com.weltelor.x.group.data.Listing
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.PostCommentReq
import com.weltelor.x.group.data.PostData
import com.weltelor.x.group.data.PostGroupReq
import com.weltelor.x.group.data.PostRecCommentReq
import com.weltelor.x.group.data.Posts
import com.weltelor.x.group.data.ReadPosts
import com.weltelor.x.group.data.ReportBody
import com.weltelor.x.group.data.UpGroupModel
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ImageCompress
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.LinkedHashSet

object GroupPostRepository {

    /**
     * Cache of the group list, filled only by fetchGroups; a null value means no successful load
     * has happened yet, which loadGroupsIfNeeded and findGroup both depend on.
     */
    val groupsLiveData = MutableLiveData<List<Group>>()

    /**
     * Set true on every progress event in submitPost and cleared on success or by resetUploading,
     * so it stays true after a failed upload until resetUploading is called.
     */
    var isUploading = false

    /**
     * The lazy delegate delays reading GroupApi.api until the first request rather than when this
     * object is initialised.
     */
    private val apiLazy = lazy { GroupApi.api }
    private val api get() = apiLazy.value

    /**
     * The groups are posted to groupsLiveData as a side effect, and errors are left to whoever
     * subscribes.
     */
    private fun fetchGroups() = api.listGroups()
            .compose(RxUtils.ioMainTransformer())
            .doOnNext {
                groupsLiveData.postValue(it.groups)
            }

    fun loadGroupsIfNeeded() {
        if (groupsLiveData.value == null) {
            // materialize turns an error into a notification so the empty subscribe has no error
            // to handle; because a failure leaves the value null, the next call fetches again.
            fetchGroups().materialize().subscribe()
        }
    }

    /**
     * Pages start with 20 items, then 10 per page, with no placeholders. switchMap follows
     * whichever data source the factory currently holds, so after refresh invalidates a source the
     * state LiveData moves to the new one. If no source exists yet, refresh and retry do nothing.
     */
    @MainThread
    fun getTagFeed(tag: GroupTag?, source: Int, userId: Long = AccountRepository.getUserId()): Listing<Any> {
        val factory = PostDataSourceFactory(tag, source, userId)
        val livePagedList = LivePagedListBuilder(factory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20)
                .setPageSize(10)
                .build()).build()

        val refreshState = Transformations.switchMap(factory.sourceLiveData) {
            it.initialState
        }
        return Listing(
                pagedList = livePagedList,
                initialNetworkState = refreshState,
                loadMoreState = Transformations.switchMap(factory.sourceLiveData) {
                    it.loadMoreState
                },
                refresh = {
                    factory.sourceLiveData.value?.invalidate()
                },
                retry = {
                    factory.sourceLiveData.value?.retry()
                }
        )
    }

    /**
     * Built like getTagFeed, but with a prefetch distance of 1, so the next page is requested only
     * when the list is within one item of its end; load-more state comes from afterState.
     */
    @MainThread
    fun getMyPostFeed(): Listing<Any> {
        val factory = GroupFeedDataSourceFactory()
        val livePagedList = LivePagedListBuilder(factory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20)
                .setPageSize(10)
                .setPrefetchDistance(1)
                .build()).build()

        val refreshState = Transformations.switchMap(factory.sourceLiveData) {
            it.initialState
        }
        return Listing(
                pagedList = livePagedList,
                initialNetworkState = refreshState,
                loadMoreState = Transformations.switchMap(factory.sourceLiveData) {
                    it.afterState
                },
                refresh = {
                    factory.sourceLiveData.value?.invalidate()
                },
                retry = {
                    factory.sourceLiveData.value?.retry()
                }
        )
    }

    /**
     * Same paging setup and refresh and retry wiring as getTagFeed, with the source built for the
     * given activity and load-more state read from afterState.
     */
    @MainThread
    fun getActivityFeed(groupActivity: GroupActivity): Listing<Any> {
        val factory = GroupActivityDataSourceFactory(groupActivity)
        val livePagedList = LivePagedListBuilder(factory, PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setInitialLoadSizeHint(20)
                .setPageSize(10)
                .build()).build()

        val refreshState = Transformations.switchMap(factory.sourceLiveData) {
            it.initialState
        }
        return Listing(
                pagedList = livePagedList,
                initialNetworkState = refreshState,
                loadMoreState = Transformations.switchMap(factory.sourceLiveData) {
                    it.afterState
                },
                refresh = {
                    factory.sourceLiveData.value?.invalidate()
                },
                retry = {
                    factory.sourceLiveData.value?.retry()
                }
        )
    }

    // Compresses the local images, uploads them, then creates the post; progress is emitted on the same model
    @SuppressLint("CheckResult")
    fun createPost(req: PostGroupReq): Observable<UpGroupModel> {
        return Observable.create<UpGroupModel> { emitter ->
            val upModel = UpGroupModel()
            upModel.upModelReq = req
            emitter.onNext(upModel)
            // Failures in every stage are stored in upModel.throwable and sent through onNext,
            // never through onError, so the downstream error callback is not reached from these
            // stages.
            uploadImageList(req.images)
                    .subscribe({
                    }, { throwable ->
                        upModel.throwable = throwable
                        emitter.onNext(upModel)
                    }, {
                        // Marks compression finished when the compression stream completes, which
                        // also happens at once when there are no local images.
                        upModel.compressComplete = true
                        emitter.onNext(upModel)
                    })
            if (emitter.isDisposed) {
                return@create
            }
            // The upload stage replaces each local image URL in req.images with its remote URL,
            // and createGroupPost then sends req with those URLs.
            uploadGroupImages(req)
                    .subscribe({
                        upModel.upTotalCount = it.upTotalCount
                        upModel.upSuccessCount = it.upSuccessCount
                        upModel.currentImageUrl = it.currentImageUrl
                        emitter.onNext(upModel)
                    }, { throwableRequest ->
                        upModel.throwable = throwableRequest
                        emitter.onNext(upModel)
                    })
            // The post is created only if no error has been recorded by the time the upload
            // subscription returns.
            if (emitter.isDisposed || upModel.throwable != null) {
                return@create
            }
            api.createGroupPost(req.groupId, req)
                    .subscribe({
                        upModel.upModelResp = it
                        emitter.onNext(upModel)
                    }, { throwable ->
                        upModel.throwable = throwable
                        emitter.onNext(upModel)
                    })
            if (emitter.isDisposed || upModel.throwable != null) {
                return@create
            }
            // Completion is reached only when none of the three stages recorded an error by this
            // point.
            emitter.onComplete()
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadGroupImages(req: PostGroupReq): Observable<UpGroupModel> {
        // Emits the total count first, then one event when each upload starts and one when it
        // succeeds. For 3 local images the counts go 0/3, 1/3, 2/3, 3/3. This stream never calls
        // onComplete.
        return Observable.create<UpGroupModel> { emitter ->
            val localFiles = req.images.filter {
                it.isLocalFile()
            }
            val upModel = UpGroupModel()
            upModel.upTotalCount = localFiles.size
            upModel.upSuccessCount = 0
            emitter.onNext(upModel)

            for (image in localFiles) {
                // Local images carry a file URI, so the URL is turned back into a File for the
                // upload.
                val file = image.url!!.toUri().toFile()
                CloudRepo
                        .uploadGroupImage(file)
                        .doOnSubscribe {
                            upModel.currentImageUrl = image.url
                            emitter.onNext(upModel)
                        }
                        .subscribe({ uploadResp ->
                            image.url = uploadResp.first.url!!
                            upModel.upSuccessCount = upModel.upSuccessCount + 1
                            emitter.onNext(upModel)
                        }, { throwable ->
                            emitter.onError(throwable)
                        })
                // After onError the emitter reports itself disposed, so once an error has been
                // delivered the remaining images are skipped.
                if (emitter.isDisposed) {
                    break
                }
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun uploadImageList(list: List<Image>): Observable<Image> {
        // Only local files are compressed. onComplete is called after the loop, and it is ignored
        // if an error was already sent.
        return Observable.create<Image> { emitter ->
            val compressList = list.filter {
                it.isLocalFile()
            }
            for (media in compressList) {
                compressImage(media)
                        .subscribe({
                            emitter.onNext(it)
                        }, {
                            emitter.onError(it)
                        })
            }
            emitter.onComplete()
        }
    }

    private fun compressImage(media: Image): Observable<Image> {
        // Compresses one file with the ImageCompress.size720() compressor and then points
        // media.url at the first output file as a file URI.
        return ImageCompress.size720()
                .compress(arrayListOf(media.url!!.toUri().toFile()))
                .toObservable()
                .map { compressList ->
                    val destFile = compressList[0].toUri().toFile()
                    media.url = destFile.toUri().toString()
                    return@map media
                }
                .doOnNext { image ->
                    val options = BitmapFactory.Options().apply {
                        // Decodes only the bounds, so the width and height are read without
                        // allocating pixels; BitmapFactory sets them to -1 if the file cannot be
                        // decoded.
                        inJustDecodeBounds = true
                        inSampleSize = 1
                    }
                    BitmapFactory.decodeFile(Uri.parse(image.url).toFile().absolutePath, options)
                    image.width = options.outWidth
                    image.height = options.outHeight
                }
    }


    @SuppressLint("CheckResult")
    fun submitPost(body: PostGroupReq) {
        // Progress events come on the main thread after ioMainTransformer. Each one goes to
        // EVENT_UPLOAD_POST, and the created post goes to EVENT_ADD_POST once isUpSuccess is true.
        createPost(body)
                .compose(RxUtils.ioMainTransformer())
                .subscribe({
                    isUploading = true
                    LiveEventBus.get<Any>("EVENT_UPLOAD_POST").post(it)
                    if (it.isUpSuccess()) {
                        isUploading = false
                        LiveEventBus.get<Any>("EVENT_ADD_POST").post(it.upModelResp)
                    } else if (it.isUpFailure()) {
                        ToastUtil.showLongToast("")
                    }
                }, {

                }, {
                    // The completion callback runs only when createPost reached onComplete,
                    // meaning all three stages succeeded.
                    ToastUtil.showShortToast("")
                })
    }

    /**
     * Only builds the request and counts the new reply on the local post when the server answers;
     * threading is left to the caller.
     */
    fun sendReplyComment(post: Post, content: String = "", commentId: Long, commentReplyId: Long, toUserId: Long = 0, replyToId: Long): Observable<CommentItem> {
        val req = PostRecCommentReq(commentReplyId, textContent = content, toUserId = toUserId, toId = replyToId)
        return api.replyToComment(post.id, commentId, req)
                .doOnNext { comment ->
                    post.commentsNum++
                }
    }


    /**
     * Like sendReplyComment, commentsNum goes up by one only after the server returns the comment.
     */
    fun sendComment(post: Post, content: String = "", toUserId: Long): Observable<CommentItem> {
        val req = PostCommentReq(content, toUserId)
        return api.commentOnPost(post.id, req)
                .doOnNext { comment ->
                    post.commentsNum++
                }
    }

    fun getComments(postId: Long): Observable<GetCommentsResp> {
        return api.getComments(postId)
    }

    @SuppressLint("CheckResult")
    fun thumbUpPost(post: Post) {
        // The like is applied locally and broadcast before the request is sent, and the request
        // result is discarded through materialize. A second call on an already liked post does
        // nothing.
        if (!post.isThumbUped) {
            post.isThumbUped = true
            post.thumbsUpNum = post.thumbsUpNum + 1
            // The current user is added at the front only if not already listed and only when
            // thumbUpUsers is a mutable list; getCurrentUser() must not be null here.
            if (post.thumbUpUsers?.filter { it.id == AccountRepository.getUserId() }.isNullOrEmpty()) {
                (post.thumbUpUsers as? MutableList<com.weltelor.x.group.data.PostUserInfo>)?.add(0, UserUtils.toPostUserInfo(UserRepository.getCurrentUser()!!))
            }
            LiveEventBus.get<Any>("EVENT_UPDATE_POST").post(post)
            api.thumbUpPost(post.id)
                    .materialize()
                    .subscribe()
        }
    }


    @SuppressLint("CheckResult")
    fun thumbUpComment(post: Post, comment: CommentItem) {
        if (!comment.isThumbUped) {
            comment.isThumbUped = true
            comment.thumbsUpNum = comment.thumbsUpNum + 1
            // The parent post is broadcast, not the comment, so views that show the post redraw
            // the changed comment.
            LiveEventBus.get<Any>("EVENT_UPDATE_POST").post(post)
            // The request uses the comment's own postId, not post.id.
            sendCommentThumbUp(comment.postId, comment.id)
                    .materialize()
                    .subscribe()
        }
    }

    private fun sendCommentThumbUp(postId: Long, commentId: Long): Observable<NoBodyEntity> {
        return api.thumbUpComment(postId, commentId)
    }

    fun updatePost(postId: Long): Observable<Post> {
        return api.updatePost(postId)
    }

    fun reportPost(postId: Long, reason: String): Observable<NoBodyEntity> {
        return api.reportPost(postId, ReportBody(reason = reason))
                .compose(RxUtils.ioMainTransformer())
    }

    fun deletePost(postId: Long): Observable<NoBodyEntity> {
        // The delete event is posted from doOnNext, so it fires only after a successful response.
        return api.deletePost(postId)
                .doOnNext {
                    LiveEventBus.get<Any>("EVENT_DELETE_POST").post(true)
                }
                .compose(RxUtils.ioMainTransformer())
    }

    fun reportComment(postId: Long, commentId: Long, reason: String): Observable<NoBodyEntity> {
        return api.reportComment(postId, commentId, ReportBody(reason = reason))
                .compose(RxUtils.ioMainTransformer())
    }

    fun deleteComment(post: Post, comment: CommentItem): Observable<NoBodyEntity> {
        return api.deleteComment(post.id, comment.id).doOnNext {
            // A parent comment with no replies is removed from the post; one with replies is only
            // marked deleted so its replies stay in place. A reply is removed from every parent's
            // replies list. In each case commentsNum drops by one.
            if (comment.isParentComment()) {
                if (comment.replies.isNullOrEmpty()) {
                    (post.comments as? MutableList<CommentItem>)?.remove(comment)
                } else {
                    comment.isDeleted = true
                }
            } else {
                post.comments?.forEach { parentComment ->
                    parentComment.replies?.remove(comment)
                }
            }
            post.commentsNum--
            LiveEventBus.get<Any>("EVENT_UPDATE_POST").post(post)
        }.compose(RxUtils.ioMainTransformer())
    }

    fun getMyPosts(userId: Long = AccountRepository.getUserId()): Observable<List<Image>> {
        // The arguments 3 and "0" are passed unchanged, and each returned post is reduced to one
        // image by extractImages.
        return api.myPosts(3, "0", userId).map { extractImages(it) }
                .compose(RxUtils.ioMainTransformer())
    }

    // Takes the first image of each post (an empty image for posts without one), stopping at three
    private fun extractImages(postData: PostData): ArrayList<Image> {
        val images = ArrayList<Image>()
        postData.posts?.forEach { post ->
            if (post.images.isNullOrEmpty()) {
                images.add(Image())
            } else {
                images.add(post.images!![0])
                // The limit is checked only after adding a real image, so placeholders do not
                // count: posts [none, none, img, img, img] give 5 entries, the last three real.
                if (images.size >= 3) {
                    return images
                }
            }
        }
        return images
    }

    fun getGroupTags(tagIds: Long): Observable<GroupTags> {
        return api.getGroupTags(tagIds)
    }

    fun findGroup(groupId: Long): Group? {
        // Linear search of the cached list; returns null both when groups are not loaded and when
        // no id matches.
        groupsLiveData.value?.forEach {
            if (groupId == it.id) {
                return it
            }
        }
        return null
    }

    fun resetUploading() {
        isUploading = false
    }


    private val readPostIds = LinkedHashSet<Long>()

    @MainThread
    fun addReadPostId(id: Long) {
        readPostIds.add(id)
    }

    @MainThread
    fun clearReadPostIds() {
        readPostIds.clear()
    }

    @MainThread
    fun flushReadPosts() {
        if (readPostIds.isEmpty()) {
            return
        }
        // A copy is sent so that ids added while the request is in flight stay in the set; only
        // the ids that were sent are removed on success, and on failure they all wait for the next
        // flush or feed fetch.
        val postIds = ArrayList<Long>()
        postIds.addAll(readPostIds)
        api.markGroupFeedsRead(Posts(postIds))
            .compose(RxUtils.ioMainTransformer())
            .doOnNext {
                readPostIds.removeAll(postIds)
            }.materialize()
            .subscribe()
    }


    fun fetchFeedRawData(size: Int, more: Int) = Observable.fromCallable {
        // The set is read on the main thread through subscribeOn, matching the @MainThread methods
        // that change it.
        loadReadPostIds()
    }.subscribeOn(AndroidSchedulers.mainThread())
        .flatMap {
            api
                .fetchGroupFeeds(size, more, ReadPosts(readPids = it))
                .compose(RxUtils.ioMainTransformer())
                .doOnNext { _ ->
                    if (it.isNotEmpty()) {
                        // Removes only the snapshot that was sent. For example, with {5, 7} sent
                        // and 9 added meanwhile, 9 is left for the next call.
                        readPostIds.removeAll(it)
                    }
                }
        }

    private fun loadReadPostIds(): ArrayList<Long> {
        // Returns a copy rather than the live set, so the request body does not change when the
        // set does; an empty set gives an empty list.
        val result = ArrayList<Long>()
        if (readPostIds.isNotEmpty()) {
            result.addAll(readPostIds)
        }
        return result
    }
}
