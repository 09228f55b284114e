/*
 * Uploads an image file to the face-detection service and reduces the reply to whether a face was
 * found. One lazily created instance holds the service, and detect sends the file as a multipart
 * form and maps each reply through FaceExistMapper.
 */
package com.weltelor.x.faceid

import com.weltelor.x.faceid.api.FaceIdApi
import com.weltelor.x.faceid.data.FaceDetectResp
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class FaceIdRepository private constructor() {

    companion object {
        const val TAG = "FaceIdRepository"
        const val EMPTY_NAME = ""
        const val EMPTY_LABEL = ""

        /**
         * The holder object defers creating the instance until the first call, and JVM class
         * initialisation creates it once.
         */
        fun getInstance() = InstanceHolder.repository
    }

    private object InstanceHolder {
        @JvmField
        val repository = FaceIdRepository()
    }

    private val faceApi = FaceIdApi.api

    fun detect(file: File): Observable<Boolean> {
        val bodyBuilder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("avatar", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        return faceApi.detectFace(bodyBuilder.build())
            .map(FaceExistMapper)
    }

    private object FaceExistMapper : Function<FaceDetectResp, Boolean> {

        fun FaceDetectResp.hasFace(): Boolean {
            return existFace
        }

        /**
         * Returns the existFace flag as received; userID in the reply is ignored.
         */
        override fun apply(resp: FaceDetectResp): Boolean {
            return resp.hasFace()
        }
    }
}
