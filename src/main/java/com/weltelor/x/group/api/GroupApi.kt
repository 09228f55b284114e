/*
 * Declares the Retrofit endpoints for groups, feeds, posts, comments, thumbs-up, deletion,
 * reporting and read-marking, all returning RxJava Observables. GroupApi builds two services on
 * first access. `api` points at the configured core URL and `api_mock` at a fixed mock host, and
 * both use the same NetworkClientFactory setup with the application context. Paging endpoints take
 * a page size and an `until` cursor.
 */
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Observable

object GroupApi {
    /**
     * Built once, on the first read of `api`, because `by apiLazy` delegates to this Lazy. Later
     * reads return the same service instance.
     */
    private val apiLazy: Lazy<ApiService> = lazy {
        NetworkClientFactory.ServiceFactory(App.me)
            .createService(ApiService::class.java, EnvironmentConfig.getCoreUrl())
    }

    /**
     * Same interface as `api`, but it sends requests to a fixed mock host instead of
     * EnvironmentConfig's core URL.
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

        /**
         * In Retrofit, a path starting with "/" resolves from the host root and drops any path in
         * the base URL. A path without it, such as "v1/group-feeds", is appended to the base URL's
         * path.
         */
        @GET("/v2/groups")
        fun listGroups(): Observable<Groups>

        /**
         * A PATCH used as a paged read: `size` limits the page and `until` is the cursor string.
         */
        @PATCH("v1/group-feeds")
        fun fetchFeedsPage(
            @Query("size") size: Int,
            @Query("until") until: String
        ): Observable<GroupFeedRawData>

        /**
         * The default userId is evaluated on each call, so it reflects whichever account
         * AccountRepository reports at that moment.
         */
        @PATCH("v1/posts")
        fun myPosts(
            @Query("size") size: Int,
            @Query("until") until: String,
            @Query("userId") userId: Long = AccountRepository.getUserId()
        ): Observable<PostData>


        /**
         * Sends the already-read posts in the body, along with the page size and the `more` flag
         * as query parameters.
         */
        @POST("/v2/group-feeds")
        fun fetchGroupFeeds(
            @Query("size") size: Int,
            @Query("more") more: Int,
            @Body readPosts: ReadPosts
        ): Observable<GroupFeedRawData>

        @POST("/v1/posts/{postId}/comments")
        fun commentOnPost(
            @Path("postId") postId: Long,
            @Body comment: PostCommentReq
        ): Observable<CommentItem>

        @POST("/v1/posts/{postId}/comments/{commentId}/replies")
        fun replyToComment(
            @Path("postId") postId: Long,
            @Path("commentId") commentId: Long,
            @Body comment: PostRecCommentReq
        ): Observable<CommentItem>


        @PATCH("v1/groups/{groupId}/posts")
        fun getGroupPosts(
            @Path("groupId") groupId: Long,
            @Query("size") size: Int,
            @Query("until") until: String,
            @Query("groupActivityId") activityId: Long? = null,
            @Query("groupTagId") tagId: Long? = null
        ): Observable<PostData>

        /**
         * With the defaults, this asks for every comment in one page (size Int.MAX_VALUE) from
         * cursor 0. Unlike the other paging calls, `until` is a Long here.
         */
        @PATCH("v1/posts/{postId}/comments")
        fun getComments(
            @Path("postId") postId: Long,
            @Query("size") size: Int = Int.MAX_VALUE,
            @Query("until") until: Long = 0
        ): Observable<GetCommentsResp>

        @GET("v1/groups/{groupId}/tags")
        fun getGroupTags(
            @Path("groupId") groupId: Long
        ): Observable<GroupTags>

        /*--------------------------------- 请求 --------------------------------*/
        @POST("/v1/posts/{postId}/thumbs-up")
        fun thumbUpPost(@Path("postId") postId: Long): Observable<NoBodyEntity>

        @POST("/v1/posts/{postId}/comments/{commentId}/thumbs-up")
        fun thumbUpComment(
            @Path("postId") postId: Long,
            @Path("commentId") commentId: Long
        ): Observable<NoBodyEntity>

        /**
         * Returns the Post the server created, so callers can insert it without refetching.
         */
        @POST("/v1/groups/{groupId}/posts")
        fun createGroupPost(
            @Path("groupId") groupId: Long,
            @Body post: PostGroupReq
        ): Observable<Post>

        // ------------ DELETE -----------
        @DELETE("v1/posts/{postId}")
        fun deletePost(@Path("postId") postId: Long): Observable<NoBodyEntity>


        @DELETE("v1/posts/{postId}/comments/{commentId}")
        fun deleteComment(
            @Path("postId") postId: Long,
            @Path("commentId") commentId: Long
        ): Observable<NoBodyEntity>

        // -------------------- update ---------------------------
        @PATCH("/v1/posts/{postId}")
        fun updatePost(@Path("postId") postId: Long): Observable<Post>

        //-------------------------- 举报 ---------------------------------
        @POST("v1/posts/{postId}/comments/{commentId}/report")
        fun reportComment(
            @Path("postId") postId: Long,
            @Path("commentId") commentId: Long,
            @Body body: ReportBody
        ): Observable<NoBodyEntity>

        @POST("v1/posts/{postId}/report")
        fun reportPost(
            @Path("postId") postId: Long,
            @Body body: ReportBody
        ): Observable<NoBodyEntity>

        // 标记已读
        @PATCH("/v1/group-feeds/read")
        fun markGroupFeedsRead(@Body posts: Posts): Observable<NoBodyEntity>
    }
}
