/*
 * Saves an edited profile by comparing the edited user with the original and building a user that
 * holds only the changed info and media. It then trims media descriptions, uploads local-file
 * images, updates the user remotely and stores it locally. On success it resets audit state and
 * finishes the screen with the saved user and two change flags. When nothing changed, it finishes
 * without a result.
 */
package com.weltelor.x.profile.my

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.mediaSignature
import com.weltelor.x.db.user.profile.userMedias
import com.weltelor.x.network.api.body.UploadResp
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.UserRepository
import com.weltelor.app.utils.IdHolder
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.util.concurrent.Callable

class ProfileEditViewModel(xVM: SharedViewModel) : BaseViewModel(xVM) {
    @SuppressLint("CheckResult")
    fun saveProfile(editUser: User, originUser: User) {
        // A null diff means nothing changed, so the elvis branch closes the screen without saving
        // anything.
        diffUsers(editUser, originUser)?.let { triple ->
            showLoading()
            uploadMedias(triple.first.userMedias()) // 上传照片
                    .flatMap(SaveUserFunction(triple)) // 保存用户影像和资料
                    .doOnNext { user ->
                        UserRepository.insertUser(user)

                        // Runs only after the remote update has emitted a user and that user has
                        // been stored locally.
                        postResidenceChange(editUser, originUser)
                    }
                    .compose(RxUtils.ioMainTransformer())
                    .subscribe({
                        // On success, audit state is reset before the loading indicator is dropped
                        // and the screen returns RESULT_OK.
                        AuditRepo.setDefaultAudit()
                        hideLoading()
                        // The extras carry the partial user and whether info (second) and media
                        // (third) changed.
                        finishAct(Activity.RESULT_OK, Intent().apply {
                            putExtra(PATH_USER_KEY, triple.first)
                            putExtra(INFO_MODIFY_KEY, triple.second)
                            putExtra(LIFE_MODIFY_KEY, triple.third)
                        })
                    }, {
                        hideLoading()
                        // Any failure, including an UploadThrowable from media preparation, leaves
                        // the screen open and goes to the default handler.
                        ErrorHandler2.handleDefault(it)
                    })
        }
                ?: finishAct()
    }

    @SuppressLint("CheckResult")
    fun uploadMedias(medias: List<UserMedia>): Observable<List<UserMedia>> {
        // The preparation work is deferred until subscription and then runs on the scheduler the
        // subscribing chain supplies.
        return Observable.fromCallable(MediaPrepareTask(medias))
    }

    /**
     * Returns null when the users are equal or when neither info nor media signature differs;
     * otherwise it returns a user with the origin id plus only the changed parts, for example
     * Triple(user with new info, true, false) when only info differs.
     */
    fun diffUsers(editUser: User, originUser: User): Triple<User, Boolean, Boolean>? {
        if (editUser != originUser) {
            return User(originUser.id).run {
                var infoChange = false
                if (editUser.info != originUser.info) {
                    info = editUser.info
                    infoChange = true
                }
                var lifeChange = false
                if (editUser.mediaSignature() != originUser.mediaSignature()) {
                    medias = editUser.medias
                    lifeChange = true
                }
                (infoChange || lifeChange).takeIf { it }
                        ?.let { Triple(this, infoChange, lifeChange) }
            }
        }
        return null
    }

    private fun postResidenceChange(editUser: User, originUser: User) {
        val orgRes = originUser.info?.life?.residence
        val edtRes = editUser.info?.life?.residence
        // Posts the old residence id only when one existed and it changed; a change from null to a
        // value posts nothing.
        if (orgRes != edtRes && orgRes != null) {
            LiveEventBus.get<Any>("MODIFY_RESIDENCE")
                    .post(IdHolder(orgRes))
        }
    }

    private class SaveUserFunction(val triple: Triple<User, Boolean, Boolean>) : Function<List<UserMedia>, Observable<User>> {
        override fun apply(it: List<UserMedia>): Observable<User> {
            // The uploaded list is ignored here; the request sends triple.first.
            return UserRepository.updateUserRemote(triple.first)
        }
    }

    private class MediaPrepareTask(val medias: List<UserMedia>) : Callable<List<UserMedia>> {

        override fun call(): List<UserMedia> {
            return medias.apply {
                forEach {
                    it.apply {
                        description = description?.trim()
                    }
                }
                var count = 0
                medias.filter {
                    // Only URLs with a file scheme, matched case-insensitively, count as local
                    // images that need uploading.
                    it.image?.url?.startsWith("file", true) == true
                }.apply {
                    // count starts at the number of local images, and each successful upload
                    // callback lowers it by one.
                    count = size
                    forEach { m ->
                        m.image?.url?.let {
                            Uri.parse(it)?.apply {
                                CloudRepo.uploadProfileImage(File(this.path))
                                        .subscribe(Consumer<UploadResp> {
                                            // The local URL is replaced in place on the media
                                            // object with the URL returned by the upload.
                                            m.image?.url = it.first.url
                                            count--
                                        }, ErrorIgnoreConsumer)
                            }

                        }

                    }
                }

                // Any upload that was not counted down fails the whole chain with UploadThrowable.
                if (count != 0) throw CloudRepo.UploadThrowable()
            }


        }

        object ErrorIgnoreConsumer : Consumer<Throwable> {
            // Failed uploads are reported through the remaining count.
            override fun accept(t: Throwable) {
            }

        }
    }
}
