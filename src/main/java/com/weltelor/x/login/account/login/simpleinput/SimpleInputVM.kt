/*
 * A view model for a profile form: it holds the `user` being edited and lets each field be changed
 * through a picker dialog or a single-line input activity. Every edit logs a click with a numbered
 * item id, writes the field through the UserUtils helpers, and then calls refreshCompletion.
 * refreshCompletion posts the form's progress to one of three LiveData, chosen by isFullProfile
 * and pendingBasicCheck. A new avatar goes through face detection and then a cloud upload, and
 * each stage is reported in uploadResultLiveData. `user` must be assigned before loadFromBundle
 * runs, unless the bundle carries an "editUser".
 */
package com.weltelor.x.login.account.login.simpleinput

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import rx.functions.Action1
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.data.Image
import com.weltelor.x.db.user.Income
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.db.user.profile.isEducationComplete
import com.weltelor.x.faceid.FaceIdRepository
import com.weltelor.x.input.TextInputVM
import com.weltelor.x.input.singleline.SingleLineInputAct
import com.weltelor.x.login.user.info.avatar.AvatarUploadViewModel
import com.weltelor.x.login.user.info.introduce.IntroduceAct
import com.weltelor.x.login.user.info.introduce.IntroduceConfig
import com.weltelor.x.login.user.verity.idcard.register.RegisterIdCardVerityAct
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.permission.PermissionUtils
import com.weltelor.x.repository.CloudRepo
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.view.PickerDialogs
import com.weltelor.x.wallet.repository.WalletRepository
import com.weltelor.app.R
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.download.DownloadManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File
import java.util.Date

class SimpleInputVM(xvm: SharedViewModel) : BaseViewModel(xvm) {
    companion object {
        const val MODE_EDIT = 1
        const val MODE_CREATE = 2
        const val MODE_VIEW = 3
        const val MODE_DELETE = 4

        const val SOURCE_PHONE = 1
        const val SOURCE_WECHAT = 2
        const val SOURCE_OTHER = 3
    }

    /**
     * Only loadFromBundle assigns this, and only when the bundle holds "editUser"; any other path
     * must set it before then, or the first read throws UninitializedPropertyAccessException.
     */
    lateinit var user: User
    /**
     * Passed on to IntroduceAct and compared against "FROM_WECHAT" by isFromWechat.
     */
    var fromSource: String = "FROM_PHONE"
    val basicInfoLiveData = MutableLiveData<Boolean>()
    val extraInfoLiveData = MutableLiveData<Boolean>()
    val fullInfoLiveData = MutableLiveData<Boolean>()
    val needIntroduceLiveData = MutableLiveData<Boolean>()

    var userLiveData = MutableLiveData<User>()
    val uploadResultLiveData = MutableLiveData<Pair<Int, Any?>>()
    /**
     * When true, refreshCompletion reports only fullInfoLiveData and the basic/extra stages are
     * skipped.
     */
    var isFullProfile: Boolean = false
    /**
     * Starts true and turns false the first time the basic fields are all filled; from then on
     * only extraInfoLiveData is updated, even if a basic field changes later.
     */
    var pendingBasicCheck: Boolean = true

    /**
     * Sets isLoaded first, so that avatar uploads started from here on post their uri in the
     * UPLOADING state.
     */
    fun loadFromBundle(bundle: Bundle?) {
        isLoaded = true
        val editUser = bundle?.getParcelable<User>("editUser")
        if (editUser != null) {
            user = editUser
            userLiveData.value = editUser
        } else {
            userLiveData.value = user
        }
        // Download the current avatar and pass it through uploadAvatar again
        user.info?.avatar?.run {
            // Downloads the existing avatar to one fixed cache file, so each call overwrites the
            // previous copy. On success the file goes back through uploadAvatar with the existing
            // media, which repeats face detection but skips the cloud upload.
            DownloadManager.getInstance().downloadWithNotification(image?.url, BaseApplication.me.cacheDir.absolutePath + "/weltelor_avatar.jpg", Action1<File> {
                val uri = Uri.fromFile(it)
                uploadAvatar(uri, user, this)
            }, Action1<Throwable> {
                // A failed download clears the avatar and reports NO_FACE with an empty string
                // instead of a path.
                UserUtils.udt(user).avatar = null
                showNetError()
                uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_NO_FACE,""))
            })
        }
        // The avatar is cleared before the completion check below, so that check counts no avatar
        // until uploadAvatar restores it and refreshes again.
        UserUtils.udt(user).avatar = null
        refreshCompletion()
    }

    var isLoaded = false
    var userUpdateLiveData = MutableLiveData<User>()

    @SuppressLint("CheckResult")
    fun uploadAvatar(uri: Uri, user: User, media: UserMedia? = null) {
        logEditClick(0)
        val path = uri.path
        // A uri without a path does nothing: no state is posted and nothing is logged beyond the
        // click.
        if (path != null) {
            val file = File(path)
            FaceIdRepository.getInstance()
                .detect(file)
                .doOnSubscribe {
                    // isLoaded decides whether the UPLOADING state carries the uri (after
                    // loadFromBundle) or null.
                    if (isLoaded) {
                        uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_UPLOADING, uri))
                    } else uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_UPLOADING, null))
                    // The avatar is cleared as soon as the chain starts, so a failed detection or
                    // upload leaves the user with no avatar.
                    UserUtils.udt(user).avatar = null
                }
                .flatMap {
                    // detect emits a Boolean. False is turned into FaceCheckFailException, which
                    // the error handler reports as NO_FACE with the file path.
                    if (!it)
                        throw FaceVerifyRepository.FaceCheckFailException()
                    media?.let {
                        UserUtils.udt(user).avatar = it
                        Observable.just(user)
                    } ?: run {
                        CloudRepo.uploadProfileImage(file).map { it ->
                            val first = it.first
                            val media = UserUtils.udtAvatar(user)
                            media.image = Image(url = first.url!!)
                            // The first size value sets both sides, which makes the image square.
                            // For example, a size of [640, …] gives 640×640, and a null or empty
                            // size gives 1080×1080.
                            val px = if (first.size.isNullOrEmpty()) 1080
                            else first.size!![0]
                            media.image?.height = px
                            media.image?.width = px
                            media.mediaType = "image/jpeg"
                            user
                        }
                    }
                }
                .subscribe({
                    // On success, completion is checked again because the avatar is now set.
                    uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_SUCCESS, it))
                    refreshCompletion()
                }, {
                    if (it is FaceVerifyRepository.FaceCheckFailException) {
                        uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_NO_FACE, path))
                    } else {
                        showMessage("上传失败")
                        uploadResultLiveData.postValue(Pair(AvatarUploadViewModel.STATE_FAILED, null))
                    }
                })
        }
    }

    fun editName() {
        logEditClick(1)
        val intent = SingleLineInputAct.createNicknameIntent(
            BaseApplication.me,
            TextInputVM.SingleLineInputModel.nameType(),
            user.info?.name
        )
        // Request code 1 marks the name result; position uses 2 and school uses 3.
        startActivity(intent, 1)
    }

    fun updateName(name: String) {
        UserUtils.udt(user).name = name
        refreshCompletion()
    }

    fun chooseGender(context: Context, callBack: ((String)->Unit)) {
        logEditClick(2)
        // Gender, education and hometown are saved before their callback runs, so the callback
        // sees the updated user. Birth date, height, income and residence call back first.
        PickerDialogs.showGenderPicker(context, user.info?.gender) {
            saveGender(it)
            callBack(it)
        }
    }
    private fun saveGender(gender:String){
        UserUtils.udt(user).gender = gender
        refreshCompletion()
    }
    fun chooseBirthDate(context: Context, callBack: ((Date)->Unit)) {
        logEditClick(3)
        PickerDialogs.showBirthdayPicker(
            context,
            user.info?.birthDate,
            OnTimeSelectListener { date, _ ->
                callBack(date)
                saveBirthDate(date)
            }, "注册完成后年龄不可修改！")
    }
    private fun saveBirthDate(date: Date){
        UserUtils.udt(user).birthDate = date
        refreshCompletion()
    }

    fun chooseHeight(context: Context, callBack: ((Int)->Unit)) {
        logEditClick(4)
        PickerDialogs.showHeightPicker(context, user.info?.height) {
            callBack(it)
            saveHeight(it)
        }
    }
    fun saveHeight(it: Int){
        UserUtils.udt(user).height = it
        refreshCompletion()
    }
    fun chooseIncome(context: Context, callBack: ((Income)->Unit)) {
        logEditClick(5)
        PickerDialogs.showIncomePicker(context, UserUtils.udtWealth(user).income) {
            callBack(it)
            saveIncome(it)
        }
    }
    fun saveIncome(it: Income){
        UserUtils.udtWealth(user).income = it
        refreshCompletion()
    }

    fun editPosition() {
        logEditClick(6)
        val intent = SingleLineInputAct.createPositionIntent(
            BaseApplication.me,
            TextInputVM.SingleLineInputModel.positionType(),
            UserUtils.getJob(user),
            false,
            null,
            UserUtils.positionExtra(user)
        )
        startActivity(intent, 2)
    }
    fun savePosition(position: String){
        UserUtils.udtJob(user).position = position
        refreshCompletion()
    }

    fun chooseEducation(context: Context, callBack: ((Int)->Unit)) {
        logEditClick(7)
        val educationLevel = user.info?.education?.level
        // With no stored education level, the picker opens at level 4.
        PickerDialogs.showEducationPicker(context, educationLevel ?: 4) {
            saveEducationLevel(it)
            callBack(it)
        }
    }
    private fun saveEducationLevel(it: Int) {
        UserUtils.udtEducation(user).level = it
        refreshCompletion()
    }

    fun editSchool() {
        logEditClick(8)
        val intent = SingleLineInputAct.createSchoolIntent(
            BaseApplication.me,
            TextInputVM.SingleLineInputModel.schoolType(),
            UserUtils.schoolText(user)
        )
        startActivity(intent, 3)
    }
    fun saveSchool(school: String?){
        UserUtils.udtEducation(user).school = school
        refreshCompletion()
    }

    fun chooseHometown(context: Context, callBack: ((String)->Unit)) {
        logEditClick(9)
        val hometown = user.info?.life?.homeTown
        PickerDialogs.showAddressPicker(context, R.string.edit_profile_hometown, hometown) {
            saveHomeTown(it)
            callBack(it)
        }
    }
    private fun saveHomeTown(hometown: String?){
        UserUtils.udtLife(user).homeTown = hometown
        refreshCompletion()
    }

    fun chooseResidence(context: Context, callBack: ((String)->Unit)) {
        logEditClick(10)
        val residence = user.info?.life?.residence
        PickerDialogs.showAddressPicker(
            context,
            R.string.edit_profile_recedence,
            residence
        ) {
            callBack(it)
            saveResidence(it)
        }
    }
    private fun saveResidence(it: String){
        UserUtils.udtLife(user).residence = it
        refreshCompletion()
    }

    /**
     * Worked case with isFullProfile false: while basic fields are missing, each edit posts false
     * to basicInfoLiveData. The edit that fills the last one posts true once and flips
     * pendingBasicCheck. Every later edit posts the extra-field result instead. postValue delivers
     * on the main thread, so if several posts happen before delivery, observers may see only the
     * last one.
     */
    private fun refreshCompletion() {
        if (isFullProfile) {
            fullInfoLiveData.postValue(isFullProfileComplete())
        } else {
            if (pendingBasicCheck) {
                if (isBasicInfoComplete()) {
                    pendingBasicCheck = false
                    basicInfoLiveData.postValue(true)
                } else {
                    basicInfoLiveData.postValue(false)
                }
            } else {
                if (isExtraInfoComplete()) {
                    extraInfoLiveData.postValue(true)
                } else {
                    extraInfoLiveData.postValue(false)
                }
            }
        }
    }

    /**
     * Requires every extra field plus avatar, birth date and height, but not name or gender, which
     * the basic stage does check.
     */
    private fun isFullProfileComplete(): Boolean {
        return user.info?.run {
            avatar != null &&
                birthDate != null &&
                height != null &&
                wealth?.income != null &&
                job?.position != null &&
                education?.level != null &&
                this.isEducationComplete &&
                life?.homeTown != null &&
                life?.residence != null
        } ?: false
    }

    private fun isBasicInfoComplete(): Boolean {
        return user.info?.run {
            avatar != null &&
                name != null &&
                gender != null &&
                birthDate != null &&
                height != null
        } ?: false
    }

    private fun isExtraInfoComplete(): Boolean {
        return user.info?.run {
            wealth?.income != null &&
                job?.position != null &&
                this.isEducationComplete &&
                life?.homeTown != null &&
                life?.residence != null &&
                education?.level != null
        } ?: false
    }

    /**
     * Works on the `user` argument rather than the field. A null introduction only raises
     * needIntroduceLiveData, so the observer decides what to show; otherwise IntroduceAct opens
     * directly.
     */
    fun onNextClicked(user: User) {
        EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_next_button")
        if (UserUtils.introduction(user) == null) {
            needIntroduceLiveData.postValue(true)
        } else {
            val intent =
                IntroduceAct.createIntent(BaseApplication.me, user, fromSource)
            startActivity(intent)
        }
    }

    /**
     * Logs item id 11 directly, and opens the avatar dialog only if both storage permissions are
     * granted.
     */
    fun pickAvatar(act: BaseActivity) {
        EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_edit", mapOf(Pair("profile_item_id", 11)))
        PermissionUtils.requestPermissions(act, arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ), PermissionUtils.PermissionResultListener {
            if (it) {
                DialogHelper.showAvatarSelectDialog(act) { act.startMediaPicker(1, false, false, true) }
            }
        }, false, false)
    }

    private fun logEditClick(itemId: Int) {
        EventTracker.sendModuleClick("p_landingpage_profile_view", "e_landingpage_profile_edit", mapOf(Pair("profile_item_id", itemId)))
    }

    /**
     * Meant to be a doOnSubscribe consumer: it shows loading when a submit chain is subscribed.
     */
    class LoadingStartConsumer(val vm: SimpleInputVM) : Consumer<Disposable> {
        override fun accept(t: Disposable?) {
            onSubmitStarted(t)
        }

        fun onSubmitStarted(it: Disposable?) {
            vm.showLoading()
        }
    }

    class OnVerifyStartConsumer(val vm: SimpleInputVM) : Consumer<User> {
        override fun accept(t: User?) {
            onSaveSuccess(t)
        }

        /**
         * After a successful save it sets the IntroduceConfig edit flag, hides loading and opens
         * the ID card verification screen.
         */
        fun onSaveSuccess(it: User?) {

            IntroduceConfig.getInstance().showEdit(true)
            vm.hideLoading()
            val intent = RegisterIdCardVerityAct.createIntent(
                BaseApplication.me
            )
            vm.startActivity(intent)
        }
    }

    class OnSaveErrorConsumer(val vm: SimpleInputVM) : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onSaveError(t)
        }

        /**
         * The error dialog is shown before loading is hidden; both happen for any throwable,
         * including null.
         */
        fun onSaveError(it: Throwable?) {
            vm.showNetError()
            vm.hideLoading()
        }
    }

    object UserNameMapper : Function<User, Observable<User>> {
        override fun apply(t: User): Observable<User> {
            return toNamedUser(t)
        }

        /**
         * Overwrites the name with a fixed prefix followed by the user id. It then sends a new
         * User built from only the id and info, so the remote update carries just those two
         * values.
         */
        fun toNamedUser(it: User): Observable<User> {
            UserUtils.udt(it).name = "A自" + it.id
            return UserRepository.updateUserRemote(
                User(it.id, it.info)
            )
        }
    }

    @SuppressLint("CheckResult")
    fun onShown() {

    }

    /**
     * Swallows any error. The shared IGNORE instance avoids creating one per subscription.
     */
    class IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            /* Do Nothing */
        }
        companion object {
            val IGNORE = IgnoreErrorConsumer()
        }
    }

    @SuppressLint("CheckResult")
    fun submitWechatLink(triple: Triple<String, Long, String>) {
        WalletRepository.submitLink(LinkResp(triple.second, triple.third, 1))
            .flatMap {
                UserRepository.fetchUser(triple.second)
            }.subscribe({
                userUpdateLiveData.postValue(it)
            }, IgnoreErrorConsumer.IGNORE)
    }

    /**
     * True only when fromSource has been set to exactly "FROM_WECHAT"; the default "FROM_PHONE"
     * gives false.
     */
    fun isFromWechat() = fromSource == "FROM_WECHAT"
}
