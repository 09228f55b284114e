/*
 * Uploads images and audio to the cloud API as multipart parts. Each request is tagged with a
 * "module-alias" label built from two enums, for example profile and img give "profile-img". The
 * public helpers fix the module and alias for a single file, while uploadFiles takes raw strings
 * and sends a list.
 */
package com.weltelor.x.repository

import androidx.annotation.Keep
import com.weltelor.x.network.api.CloudApi
import com.weltelor.x.network.api.body.UploadResp
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.net.URLEncoder

object CloudRepo {
    /**
     * Enum constant names are sent as they are, so renaming a constant changes the label the
     * server receives.
     */
    @Keep
    enum class ImageModule {
        profile,
        message,
        dating,
        moderation,
        report,
        group
    }

    @Keep
    enum class Alias {
        img,
        aud,
        vid
    }

    const val TAG = "CloudRepo"

    private val cloudApi by lazy { CloudApi.api }

    class UploadThrowable : Throwable("UploadMyLifeThrowable")

    private fun toMultipartPart(file: File): MultipartBody.Part {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        /**
         * The URL-encoded file name serves as both the form field name and the file name, so "my
         * pic.jpg" becomes "my+pic.jpg".
         */
        return MultipartBody.Part.createFormData(URLEncoder.encode(file.name, "UTF-8"), URLEncoder.encode(file.name, "UTF-8"), requestBody)
    }


    /**
     * module and alias are not checked against the enums, and an empty list still calls the API
     * with no parts.
     */
    fun uploadFiles(module: String, alias: String, files: List<File>): Observable<UploadResp> {
        val parts = ArrayList<MultipartBody.Part>()
        files.forEach {
            parts.add(toMultipartPart(it))
        }
        return cloudApi.uploadImages("${module}-${alias}", parts)
    }

    private fun uploadFile(module: String, alias: String, file: File): Observable<UploadResp> {
        return cloudApi.uploadImage("${module}-${alias}", toMultipartPart(file))
    }

    /**
     * Only String and File values become parts, and any other value type is skipped. File parts
     * use the multipart/form-data type and the unencoded file name.
     */
    private fun toRequestBody(map: HashMap<String, Any>): MultipartBody {
        val requestBody = MultipartBody.Builder()
        for (entry in map.entries) {
            val key = entry.key
            val value = entry.value
            if (value is String) {
                requestBody.addFormDataPart(key, value)
            } else if (value is File) {
                val part = RequestBody.create(MediaType.parse("multipart/form-data"), value)
                requestBody.addFormDataPart(key, value.name, part)
            }
        }
        return requestBody.build()
    }

    fun uploadProfileImage(file: File): Observable<UploadResp> {
        return uploadFile(module = ImageModule.profile.name, alias = Alias.img.name, file = file)
    }

    fun uploadGroupImage(file: File): Observable<UploadResp>{
        return uploadFile(module = ImageModule.group.name, alias = Alias.img.name, file = file)
    }

    fun uploadMessageAudio(file: File): Observable<UploadResp> {
        return uploadFile(module = ImageModule.message.name, alias = Alias.aud.name, file = file)
    }

    fun uploadProfileAudio(file: File): Observable<UploadResp> {
        return uploadFile(module = ImageModule.profile.name, alias = Alias.aud.name, file = file)
    }
}
