/*
 * Keeps two copies of the signed-in user's profile: origUser as last loaded or stored, and
 * editUser, which receives the edits. Most setters change editUser in place, clear the matching
 * reject flag in the cached audit result when the value really changed, and republish the (user,
 * audit) pair through userAndAuditLiveData. restoreState starts everything by reusing parcelled
 * users or reading the local user on a background thread, then fetches the audit result and the
 * remote user. saveProfileVM must be assigned before checkUnsavedChanges or save runs, since both
 * hand the comparison or the save to it.
 */
package com.weltelor.x.profile.my

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.common.audio.AudioPlayer
import com.weltelor.x.common.config.data.BackgroundImage
import com.weltelor.x.data.Audio
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.avatarMedia
import com.weltelor.x.db.user.profile.ensureInfo
import com.weltelor.x.db.user.profile.ensureLife
import com.weltelor.x.db.user.profile.mediaList
import com.weltelor.x.db.user.profile.userDescription
import com.weltelor.x.network.api.body.AuditResp
import com.weltelor.x.network.api.body.UploadResp
import com.weltelor.x.network.api.body.isAnyRejected
import com.weltelor.x.profile.my.audio.RecordAudioAct
import com.weltelor.x.profile.view.adapter.MyVoiceAdapter
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.AuditRepo
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.animation.AndroidUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.io.File

class EditProfileVM(xVM: SharedViewModel) : BaseViewModel(xVM) {

    lateinit var origUser: User
    lateinit var editUser: User
    var voiceEdited = false
    var avatarEdited = false
    var infoEdited = false
    var mediaEdited = false
    lateinit var saveProfileVM: ProfileEditViewModel
    var description: String = ""
    /**
     * Starts from copy() of the repository's latest audit result, or null when none is held, in
     * which case loadUserAndAudit fetches one.
     */
    var auditResp: AuditResp? = AuditRepo.auditResultLiveData.value?.copy()
    val userAndAuditLiveData = MutableLiveData<Pair<User, AuditResp?>>()

    val hasChangesLiveData = MutableLiveData<Boolean>()
    val pageLiveData = MutableLiveData<Int>()

    @SuppressLint("CheckResult")
    fun initWithUsers(origUser: User? = null, editUser: User? = null) {
        // Both users must be present to be reused; if either is null, both are read again from the
        // local store.
        if (origUser != null && editUser != null) {
            this.origUser = origUser
            this.editUser = editUser
            // Posting before the network refresh lets the screen render the known data at once.
            postUserAndAudit(this.editUser, this.auditResp)
            loadUserAndAudit()
        } else {
            AndroidUtils.runInBackground(Runnable {
                UserRepository.getLocalUser(AccountRepository.userId)?.let {
                    this.origUser = it
                }
                UserRepository.getLocalUser(AccountRepository.userId)?.let {
                    this.editUser = it
                }
                postUserAndAudit(this.editUser, this.auditResp)
                loadUserAndAudit()
            })
        }
    }

    @SuppressLint("CheckResult")
    private fun loadUserAndAudit() {
        // A fetch failure is swallowed and auditResp stays null, so no reject flag can block save.
        if (this.auditResp == null) {
            AuditRepo.fetchAuditResult()
                .subscribe(Consumer<AuditResp> { auditResp ->
                    this.auditResp = auditResp
                    postUserAndAudit(this.editUser, auditResp)
                }, Consumer<Throwable> { })
        }

        UserRepository.fetchUser(AccountRepository.userId)
            .filter(object : Predicate<User> {
                override fun test(user: User): Boolean {
                    return origUser != user
                }
            })
            .doOnNext(Consumer<User> {
                // Stores the remote user, then rereads it so the baseline is the stored form,
                // falling back to the fetched object if the read gives null.
                UserRepository.insertUser(it)
                this.origUser = UserRepository.getLocalUser(AccountRepository.userId) ?: it
            })
            .subscribe(Consumer<User> { user ->
                this.editUser = user
                // editUser is replaced by the remote user here, so edits made before this arrives
                // are not kept.
                postUserAndAudit(this.editUser, this.auditResp)
            }, Consumer<Throwable> { })
    }

    private fun postUserAndAudit(user: User, auditResp: AuditResp? = null) {
        userAndAuditLiveData.postValue(Pair(user, auditResp))
    }

    fun checkUnsavedChanges() {
        // A null result means no differences, so the screen closes directly; otherwise true is
        // posted so the UI can ask what to do.
        val diffUser = saveProfileVM.diffUsers(editUser, origUser)
        if (diffUser == null) {
            finishAct()
        } else {
            hasChangesLiveData.postValue(true)
        }
    }

    fun applyBasicInfo(editInfo: Info, auditResp: AuditResp? = null) {
        // The cached audit result is replaced only when the caller passes one; null keeps the
        // current flags.
        auditResp?.let{ this.auditResp = it }
        val info = editUser.ensureInfo()
        info.name = editInfo.name
        info.height = editInfo.height
        // life is replaced as a whole here, while applyExtraInfo changes only its homeTown.
        info.life = editInfo.life
        info.zodiac = editInfo.zodiac

        postUserAndAudit(editUser, this.auditResp)
    }

    fun applyExtraInfo(editInfo: Info, auditResp: AuditResp? = null) {
        auditResp?.let { this.auditResp = it }
        val info = editUser.ensureInfo()
        info.wealth = editInfo.wealth
        info.job = editInfo.job
        info.education = editInfo.education
        // ensureLife keeps the existing life object and updates only homeTown from the edited
        // info.
        info.ensureLife().homeTown = editInfo.life?.homeTown
        postUserAndAudit(editUser, this.auditResp)
    }

    fun updateIntroduce(introduce: String) {
        // Comparing before writing means the flag is cleared only for a real change: resubmitting
        // the same rejected text leaves descriptionReject true, and save stays blocked.
        if (editUser.userDescription() != introduce) {
            auditResp?.apply { this.descriptionReject = false }
        }
        editUser.ensureInfo().description = introduce
        postUserAndAudit(editUser, auditResp)
    }


    fun updateMedias(medias: ArrayList<UserMedia>) {
        if (editUser.mediaList() != medias) {
            auditResp?.apply { this.lifeReject = false }
        }
        // The list replaces editUser's media outright rather than being merged.
        editUser.medias = medias
        postUserAndAudit(editUser, auditResp)
        // Moves the page LiveData to 6 after each media update, whether or not the list changed.
        pageLiveData.postValue(6)
    }

    private fun updateAvatar(avatar: UserMedia) {
        if (editUser.avatarMedia() != avatar) {
            auditResp?.apply { this.avatarReject = false }
        }
        editUser.ensureInfo().avatar = avatar
        postUserAndAudit(editUser, auditResp)
    }

    fun updateAvatarBg(avatarBg : BackgroundImage) {
        editUser.ensureInfo().backgroundImage = avatarBg
        postUserAndAudit(editUser, auditResp)
    }

    @SuppressLint("CheckResult")
    fun uploadMedia(uriList: ArrayList<Uri>) {
        // Only the first URI is uploaded; any others are ignored.
        if (uriList.isNotEmpty()) {
            showLoading()
            // Builds the File from the URI's path, so the URI must carry a file-system path.
            CloudRepo.uploadProfileImage(File(uriList[0].path))
                .subscribe(Consumer<UploadResp> {
                    val media = UserMedia()
                    media.image = Image(url = it.first.url)
                    // The type is always set to image/jpeg, whatever the uploaded file holds.
                    media.mediaType = "image/jpeg"
                    hideLoading()
                    // The new avatar goes through updateAvatar, so avatarReject is cleared only if
                    // the media differs from the current avatar.
                    updateAvatar(media)
                }, Consumer<Throwable> {
                    hideLoading()
                    showNetError()
                })
        } else {
            showMessageRes(R.string.no_selected)
        }
    }

    fun save() {
        // Save stays blocked while any reject flag is set; only the setters above clear these
        // flags.
        if (auditResp.isAnyRejected()) {
            showMessageRes(R.string.fake_need_modify)
            return
        }

        saveProfileVM.saveProfile(editUser, origUser)
    }

    fun restoreState(bundle: Bundle?) {
        if (bundle == null) {
            initWithUsers()
        } else {
            // The keys "editUser" and "origUser" are read here; if either is missing, fresh users
            // are loaded instead.
            val editUser = bundle.getParcelable<User>("editUser")
            val origUser = bundle.getParcelable<User>("origUser")
            if (editUser != null && origUser != null) {
                initWithUsers(origUser, editUser)
            } else {
                initWithUsers()
            }
        }
    }

    fun showDeleteVoiceDialog(holder : MyVoiceAdapter.MyVoiceHolder, act: BaseActivity) {
        AlertDialog.Builder(act)
                .setMessage("是否删除已录制的声音？")
                .setCancelable(true)
                .setNegativeButton("取消") { dialog, which -> }
                .setPositiveButton("确定") { dialog, which ->
                    holder.addVoiceLayout.visibility = View.VISIBLE
                    // Confirming swaps the voice row for the add row directly on the holder; no
                    // new pair is posted.
                    holder.voiceLayout.visibility = View.GONE
                    // Clearing the voice also clears voiceReject, because a removed recording can
                    // no longer stand rejected.
                    editUser.ensureInfo().voice = null
                    auditResp?.apply {
                        this.voiceReject = false
                    }
                    stopAudioPlayer()
                }
                .create()
                .apply {
                    this.setCanceledOnTouchOutside(true)
                }.show()
    }

    fun editVoice(act : BaseActivity) {
        // Passes the current voice so the recorder opens with it. recordVoice uses the same
        // request code, REQUEST_VOICE, so the two launches return indistinguishable results.
        act.startActivityForResult(
            RecordAudioAct.newIntent(act, "FROM_MY_PROFILE", editUser.ensureInfo().voice),
            MyProfileAct.REQUEST_VOICE
        )
        // Fades the recorder in without an exit animation for this screen.
        act.overridePendingTransition(R.anim.fade_in, 0)
    }

    fun recordVoice(act: BaseActivity) {
        act.startActivityForResult(
            RecordAudioAct.newIntent(act, "FROM_MY_PROFILE"),
            MyProfileAct.REQUEST_VOICE
        )
        // Opens the recorder without an existing voice, unlike editVoice.
        act.overridePendingTransition(R.anim.fade_in, 0)
    }

    fun updateVoice(voice : Audio) {
        editUser.ensureInfo().voice = voice
        // Unlike the other setters, voiceReject is cleared even when the new voice equals the old
        // one.
        auditResp?.also {
            it.voiceReject = false
        }
        postUserAndAudit(editUser, auditResp)
    }

    private fun stopAudioPlayer() {
        AudioPlayer.stop()
    }

    /**
     * Stops the shared AudioPlayer, so any playback started from this screen ends.
     */
    fun releaseAudio() {
        stopAudioPlayer()
    }
}
