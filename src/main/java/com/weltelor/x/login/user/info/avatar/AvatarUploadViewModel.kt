/*
 * Handles the avatar upload for one picked image. It first checks the local file for a face, then,
 * if a face is found, uploads the file and writes the returned URL into the user's profile media.
 * Progress goes out through two LiveData values with postValue, so they can be set from any
 * thread. uploadState carries a state constant and a payload, and uploadResult tells the screen
 * whether it may go on.
 */
package com.weltelor.x.login.user.info.avatar

import android.annotation.SuppressLint
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.faceid.FaceIdRepository
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.FaceVerifyRepository
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File

class AvatarUploadViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    val uploadResult = MutableLiveData<Boolean>()
    val uploadState = MutableLiveData<Pair<Int, Any?>>()

    /**
     * Set by the activity; uploadAvatar works on its own user argument, not on this field.
     */
    lateinit var user: User

    @SuppressLint("CheckResult")
    fun uploadAvatar(uri: Uri, user: User) {
        // The URI's path is used as a file path; when it is null, nothing is emitted and both
        // LiveData values stay unchanged.
        val path = uri.path
        path?.let {
            FaceIdRepository.getInstance()
                    .detect(File(it))
                    .doOnSubscribe {
                        uploadState.postValue(Pair(STATE_UPLOADING, null))
                        uploadResult.postValue(false)
                    }.flatMap(UploadAndSaveStep(it, user))
                    .subscribe({
                        uploadResult.postValue(true)
                        uploadState.postValue(Pair(STATE_SUCCESS, it))
                    }, {
                        uploadResult.postValue(false)
                        // A false face check ends here as NO_FACE, with the local path kept for
                        // the preview; any other error shows a message and posts FAILED.
                        if (it is FaceVerifyRepository.FaceCheckFailException) {
                            uploadState.postValue(Pair(STATE_NO_FACE, path))
                        } else {
                            showMessage("上传头像失败")
                            uploadState.postValue(Pair(STATE_FAILED, null))
                        }
                    })
        }
    }

    /**
     * A flatMap step: apply hands the face-check result to uploadFile.
     */
    private class UploadAndSaveStep(private val path: String, private val user: User) : Function<Boolean, Observable<User>> {
        override fun apply(t: Boolean): Observable<User> {
            return uploadFile(t)
        }

        fun uploadFile(checkResult: Boolean): Observable<User> {
            if (!checkResult) {
                // An exception thrown inside the flatMap function is passed on by RxJava as an
                // error, so it reaches the subscriber's error callback.
                throw FaceVerifyRepository.FaceCheckFailException()
            }
            // Takes the URL from the first element of the upload result, sets it as a JPEG image
            // on the user's profile media, and then emits that same user.
            return CloudRepo.uploadProfileImage(File(path)).map {
                val first = it.first
                val media = UserUtils.getProfileMedia(user)
                media.image = Image(url = first.url!!)
                media.mediaType = "image/jpeg"
                return@map user
            }
        }
    }

    companion object AvatarUploadViewModelCompanion {
        const val TAG = "AvatarUploadVM"
        /**
         * Codes 1 to 4 match the branches of the when block in AvatarUploadAct's observer.
         */
        const val STATE_UPLOADING = 1
        const val STATE_NO_FACE = 2
        const val STATE_SUCCESS = 3
        const val STATE_FAILED = 4
    }

}
