package com.weltelor.x.group.api

import com.weltelor.x.group.data.CommentItem
import com.weltelor.x.group.data.GetCommentsResp
import com.weltelor.x.group.data.GroupFeedRawData
import com.weltelor.x.group.data.GroupTags
import com.weltelor.x.group.data.Groups
import com.weltelor.x.group.data.Post
import com.weltelor.x.group.data.PostCommentReq
import com.weltelor.x.group.data.PostData
import com.weltelor.x.group.data.PostGroupReq
import com.weltelor.x.group.data.PostRecCommentReq
import com.weltelor.x.group.data.Posts
import com.weltelor.x.group.data.ReadPosts
import com.weltelor.x.group.data.ReportBody
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.repository.AccountRepository
import com.garvolia.common.android.animation.App
import e.c.a_2
import e.c.b_2
import e.c.f_2
import e.c.n
import e.c.o
import e.c.s
import e.c.t
import io.a.ab

object GroupApi {
    /**
     * The service is built the first time api is read, not when GroupApi loads. App.me and the
     * core URL are read once at that point, so a later environment change does not reach it.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    /**
     * Same interface pointed at a fixed mock host; it is built only if api_mock is ever read.
     */
    private val apiMockLazy: Lazy<ApiService> = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, "https://run.mocky.io/")
    }

    val api: ApiService by apiLazy
    val api_mock: ApiService by apiMockLazy


    const val ERROR_CODE_A = -13001
    const val ERROR_CODE_B = -13004

    interface ApiService {

        @f_2(a = "/v2/groups")
        fun listGroups(): ab<Groups>

        @n(a = "v1/group-feeds")
        fun fetchFeedsPage(
            @t(a = "size") size: Int,
            @t(a = "until") until: String
        ): ab<GroupFeedRawData>

        /**
         * The userId default is evaluated on every call, so it follows whichever account is signed
         * in at that moment.
         */
        @n(a = "v1/posts")
        fun myPosts(
            @t(a = "size") size: Int,
            @t(a = "until") until: String,
            @t(a = "userId") userId: Long = AccountRepository.getUserId()
        ): ab<PostData>


        /**
         * Unlike fetchFeedsPage, this feed takes a more flag and the ReadPosts already seen rather
         * than an until cursor.
         */
        @o(a = "/v2/group-feeds")
        fun fetchGroupFeeds(
            @t(a = "size") size: Int,
            @t(a = "more") more: Int,
            @a_2 readPosts: ReadPosts
        ): ab<GroupFeedRawData>

        @o(a = "/v1/posts/{postId}/comments")
        fun commentOnPost(
            @s(a = "postId") postId: Long,
            @a_2 comment: PostCommentReq
        ): ab<CommentItem>

        /**
         * A reply needs both the post id and the parent comment id.
         */
        @o(a = "/v1/posts/{postId}/comments/{commentId}/replies")
        fun replyToComment(
            @s(a = "postId") postId: Long,
            @s(a = "commentId") commentId: Long,
            @a_2 comment: PostRecCommentReq
        ): ab<CommentItem>


        @n(a = "v1/groups/{groupId}/posts")
        fun getGroupPosts(
            @s(a = "groupId") groupId: Long,
            @t(a = "size") size: Int,
            @t(a = "until") until: String,
            @t(a = "groupActivityId") activityId: Long? = null,
            @t(a = "groupTagId") tagId: Long? = null
        ): ab<PostData>

        /**
         * With the defaults, one call asks for up to Int.MAX_VALUE (2147483647) comments with
         * until 0, so there is no paging unless callers pass both. Here until is a Long, while the
         * post lists take a String.
         */
        @n(a = "v1/posts/{postId}/comments")
        fun getComments(
            @s(a = "postId") postId: Long,
            @t(a = "size") size: Int = Int.MAX_VALUE,
            @t(a = "until") until: Long = 0
        ): ab<GetCommentsResp>

        @f_2(a = "v1/groups/{groupId}/tags")
        fun getGroupTags(
            @s(a = "groupId") groupId: Long
        ): ab<GroupTags>

        /*--------------------------------- 请求 --------------------------------*/
        @o(a = "/v1/posts/{postId}/thumbs-up")
        fun thumbUpPost(@s(a = "postId") postId: Long): ab<NoBodyEntity>

        @o(a = "/v1/posts/{postId}/comments/{commentId}/thumbs-up")
        fun thumbUpComment(
            @s(a = "postId") postId: Long,
            @s(a = "commentId") commentId: Long
        ): ab<NoBodyEntity>

        @o(a = "/v1/groups/{groupId}/posts")
        fun createGroupPost(
            @s(a = "groupId") groupId: Long,
            @a_2 post: PostGroupReq
        ): ab<Post>

        // ------------ DELETE -----------
        @b_2(a = "v1/posts/{postId}")
        fun deletePost(@s(a = "postId") postId: Long): ab<NoBodyEntity>


        @b_2(a = "v1/posts/{postId}/comments/{commentId}")
        fun deleteComment(
            @s(a = "postId") postId: Long,
            @s(a = "commentId") commentId: Long
        ): ab<NoBodyEntity>

        // -------------------- update ---------------------------
        @n(a = "/v1/posts/{postId}")
        fun updatePost(@s(a = "postId") postId: Long): ab<Post>

        //-------------------------- 举报 ---------------------------------
        @o(a = "v1/posts/{postId}/comments/{commentId}/report")
        fun reportComment(
            @s(a = "postId") postId: Long,
            @s(a = "commentId") commentId: Long,
            @a_2 body: ReportBody
        ): ab<NoBodyEntity>

        @o(a = "v1/posts/{postId}/report")
        fun reportPost(
            @s(a = "postId") postId: Long,
            @a_2 body: ReportBody
        ): ab<NoBodyEntity>

        // 标记已读
        @n(a = "/v1/group-feeds/read")
        fun markGroupFeedsRead(@a_2 posts: Posts): ab<NoBodyEntity>
    }
}
