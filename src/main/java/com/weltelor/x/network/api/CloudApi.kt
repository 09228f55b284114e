/*
 * Declares the upload endpoints of the cloud service at EnvironmentConfig.cloudUrl behind a lazily
 * built client. Two methods send multipart form data to the same bucket path, one with a list of
 * parts and one with a single part. The third posts a caller-built body to a module path.
 */
package com.weltelor.x.network.api

import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.network.NetworkClientFactory
import com.weltelor.x.network.api.body.UploadImageResp
import com.weltelor.x.network.api.body.UploadResp
import com.garvolia.common.android.animation.BaseApplication
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

object CloudApi {

    val api: ApiService by lazy {
        NetworkClientFactory.ServiceFactory(BaseApplication.me).createService(
            ApiService::class.java,
            EnvironmentConfig.cloudUrl
        )
    }

    /**
     * uploadImages and uploadImage hit the same URL; Retrofit sends each list element as its own
     * part.
     */
    interface ApiService {

        /**
         * 上传一个或多个用户图片。
         */
        @Multipart
        @POST("/v2/{bucket}/upload")
        fun uploadImages(@Path("bucket") bucket: String, @Part file: MutableList<MultipartBody.Part>): Observable<UploadResp>

        /**
         * 上传一个用户图片。
         */
        @Multipart
        @POST("/v2/{bucket}/upload")
        fun uploadImage(@Path("bucket") bucket: String, @Part file: MultipartBody.Part): Observable<UploadResp>

        /**
         * Not multipart: the RequestBody is sent as is, so the caller sets its content type and
         * encoding. The reply is a list of UploadImageResp.
         */
        @POST("/v1/ttx/{module}/upload")
        fun uploadTtxImages(
            @Path("module") module: String,
            @Body requestBody: RequestBody
        ): Observable<List<UploadImageResp>>
    }
}
