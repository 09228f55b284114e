/*
 * Keeps user records in step between the local database and the user API. Network fetches write
 * the returned users into the DAO, and screens read them back through LiveData. The signed-in user
 * is cached in `cachedUser`: a forever observer fills it between `observeCurrentUser` and
 * `stopObservingCurrentUser`, and `getCurrentUser` otherwise loads it from the DAO. A -13006
 * business code on a fetch marks that user as logged out and posts a logout event. A profile image
 * upload is chained as upload, local edit, remote update, local save.
 */
package com.weltelor.x.repository

import android.annotation.SuppressLint
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weltelor.x.app.XApp
import com.weltelor.x.data.Image
import com.weltelor.x.db.XDb
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.UserDao
import com.weltelor.x.db.user.profile.isVerified
import com.weltelor.x.db.user.profile.profileMedia
import com.weltelor.x.network.api.UserApi
import com.weltelor.x.network.api.body.BindWechatId
import com.weltelor.x.network.api.body.UploadResp
import com.weltelor.x.network.api.body.UserAccountReq
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.app.utils.ImageUrls
import com.weltelor.x.utils.image.singleShot
import com.weltelor.x.utils.image.skipNulls
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.io.File

object UserRepository {
    var loggedIn = false

    var tokenInfo: Triple<String, Long, String>? = null

    /**
     * `UserApi.api` is read only on the first use of `userApi`, not when this object is
     * initialised.
     */
    private val apiServiceLazy = lazy { UserApi.api }
    private var currentUserLiveData: LiveData<User>? = null

    /**
     * Volatile, so a value written by the observer on the main thread is visible to callers of
     * `getCurrentUser` on other threads.
     */
    @Volatile
    private var cachedUser: User? = null

    /**
     * Copies every value the current-user LiveData emits into the cache, so `getCurrentUser`
     * returns the latest database row without a query.
     */
    private val currentUserObserver: Observer<User> = object : Observer<User> {
        override fun onChanged(t: User?) {
            cachedUser = t
        }
    }

    /**
     * Looks up the database on each access rather than holding a DAO reference.
     */
    private val userDao: UserDao
        get() = XDb.getDatabase(BaseApplication.me).userDao

    fun getLocalUser(id: Long) =
            userDao.getUserById(id)

    fun getUserLiveData(id: Long): LiveData<User> {
        // `distinctUntilChanged` drops emissions equal to the previous user, such as table updates
        // that leave this row unchanged.
        return userDao.observeUserById(id).distinctUntilChanged()
    }

    fun insertUser(user: User) = userDao.insert(user)

    fun insertUsers(users: List<User>) = userDao.insertAll(users)

    fun updateUser(user: User) = userDao.update(user)

    fun deleteUser(user: User) = userDao.delete(user)

    fun deleteUserById(id: Long) = userDao.deleteUserById(id)

    fun loginWithToken(token: String, id: Long): io.reactivex.Observable<User> {
        return userApi.getUserByLink(token, id)
    }

    /**
     * Saves the fetched user. On code -13006 it only posts the logout event; unlike `fetchUser`,
     * it leaves local rows alone.
     */
    fun fetchUserByToken(id: Long, token: String) =
            userApi.getUserV2(id, token)
                    .doOnNext(TokenUserSaveConsumer())
                    .doOnError { ErrorHandler2.handleBusinessOrNet(it) { code, _ -> if (code == -13006) LiveEventBus.get("EVENT_NAME_USER_LOGOUT", Long::class.java).post(id) } }

    fun fetchUser(id: Long) =
            userApi.getUser(id)
                    .doOnError {
                        // Runs for every failed fetch; only business code -13006 triggers the
                        // local logout cleanup below.
                        ErrorHandler2.handleBusinessOrNet(it) { code, _ ->
                            if (code == -13006) {
                                // The like rows of that user go, as RelationshipRepository's
                                // deleteLike and deleteReceiveLike remove them.
                                XDb.getDatabase(BaseApplication.me).getLikeRelationshipDao().deleteByOtherUserId(id)
                                XDb.getDatabase(BaseApplication.me).getReceiveLikeRelationshipDao().deleteByOtherUserId(id)
                                // An existing row is re-inserted with status "logout". With no
                                // row, a placeholder holding only the id and that status is
                                // inserted, so observers of the id still see the logout.
                                getLocalUser(id)?.let {
                                    it.status = "logout"
                                    insertUser(it)
                                }
                                        ?: run { insertUser(User(id = id, status = "logout")) }
                                LiveEventBus.get("EVENT_NAME_USER_LOGOUT", Long::class.java).post(id)
                            }
                        }
                    }

    fun fetchSelf() = userApi.getMyUser()

    fun updateUserRemote(user: User) = userApi.updateUser(user)

    /**
     * Built once and reused. It stays bound to the `AccountRepository.userId` read on the first
     * call until `stopObservingCurrentUser` clears it. `skipNulls` keeps a missing row from
     * reaching observers.
     */
    @MainThread
    fun getCurrentUserLiveData(): LiveData<User> {
        if (currentUserLiveData != null) {
            return currentUserLiveData!!
        }
        currentUserLiveData =
                userDao.observeUserById(AccountRepository.userId).skipNulls().distinctUntilChanged()
        return currentUserLiveData!!
    }

    /** The signed-in user, as [getCurrentUser] reads it; Kotlin callers read it as a property. */
    val currentUser: User?
        @JvmName("currentUserOrNull") get() = getCurrentUser()

    /**
     * Returns the cached user, or else loads the row for the current id and caches it. If no row
     * exists, null is stored, so the next call queries the DAO again.
     */
    fun getCurrentUser(): User? {
        if (cachedUser != null) {
            return cachedUser
        }
        cachedUser = getLocalUser(AccountRepository.userId)
        return cachedUser
    }

    @MainThread
    fun observeCurrentUser() {
        getCurrentUserLiveData().observeForever(currentUserObserver)
    }

    @MainThread
    fun stopObservingCurrentUser() {
        // The cache is cleared before detaching, so the next `getCurrentUser` reads the database
        // instead of returning the old account's user.
        cachedUser = null
        currentUserLiveData?.removeObserver(currentUserObserver)
        currentUserLiveData = null
    }

    /**
     * Fire-and-forget refresh: items are dropped and errors are swallowed after `fetchUser`'s own
     * error handling has run.
     */
    private fun subscribeUserRefresh(id: Long) {
        refreshUser(id)
                .ignoreElements()
                .onErrorComplete()
                .subscribe()
    }

    /**
     * The user is saved before the verification check. `FaceVerifyRepository.setPending(false)` is
     * called only when the id is the signed-in user and that user is verified.
     */
    fun refreshUser(id: Long): io.reactivex.Observable<User> {
        return fetchUser(id)
                .doOnNext(UserSaveConsumer())
                .doOnNext { u -> if (id == AccountRepository.userId && u.isVerified()) FaceVerifyRepository.setPending(false)}
    }

    fun refreshUserSubscription(id: Long) {
        subscribeUserRefresh(id)
    }

    fun refreshCurrentUser() {
        subscribeUserRefresh(AccountRepository.userId)
    }

    /**
     * The observer is attached through `singleShot`. If it sees null (no local row), a network
     * refresh starts, and the saved result then arrives through the same returned LiveData.
     */
    fun observeUserLiveData(id: Long): LiveData<User> {
        val liveData = getUserLiveData(id)
        val observer = Observer<User?> {
            if (it == null) {
                subscribeUserRefresh(id)
            }
        }
        liveData.singleShot().observeForever(observer)
        return liveData
    }

    /**
     * Prefetches four size variants of one URL so the image loader already holds whichever size a
     * screen asks for.
     */
    fun cacheImageUrls(url: String) {
        XApp.imageLoader.prefetch(ImageUrls.withSizeQuarter(url))
        XApp.imageLoader.prefetch(ImageUrls.withSizeHalf(url))
        XApp.imageLoader.prefetch(ImageUrls.withSizeEighth(url))
        XApp.imageLoader.prefetch(ImageUrls.withSizeFull(url))
    }

    /**
     * On success, `WechatUnbindConsumer` refreshes the current user so the new account data is
     * saved locally. Errors go to the default handler and are then swallowed.
     */
    fun bindWechatNum(wechatNum: String) {
        userApi.updateUserAccount(UserAccountReq(wechatNum))
                .doOnNext(WechatUnbindConsumer())
                .ignoreElements()
                .doOnError(ErrorReporter())
                .onErrorComplete()
                .subscribe()
    }

    fun fetchWechatLink(id: Long) = userApi.postLink(id)

    /**
     * Upload result, then the local user with the new image, then a remote update, then a local
     * save, all on an IO thread. `SyncCompleteConsumer` runs on the main thread. Failures at any
     * step go to `ErrorReporter`.
     */
    @SuppressLint("CheckResult")
    fun uploadMedia(file: File) {
        CloudRepo
                .uploadProfileImage(file)
                .map(MediaUploadMapper())
                .flatMap(UserCopyMapper())
                .doOnNext(UserCacheConsumer())
                .compose(RxUtils.ioMainTransformer())
                .subscribe(SyncCompleteConsumer(), ErrorReporter())
    }

    fun getBindWechatId(id: Long) = userApi.getBindWechatId(id)

    fun fetchUnionId(code: String) = userApi.getUnionId(code)

    fun bindWechat(model: BindWechatId) = userApi.putBindWechatId(model)

    private val userApi: UserApi.ApiService
        get() = apiServiceLazy.value

    private class UserSaveConsumer : Consumer<User> {
        override fun accept(t: User) {
            saveUser(t)
        }

        private fun saveUser(user: User) {
            insertUser(user)
        }
    }

    private class TokenUserSaveConsumer : Consumer<User> {
        override fun accept(t: User) {
            saveUser(t)
        }

        private fun saveUser(user: User) {
            insertUser(user)
        }
    }

    private class UserCopyMapper : Function<User, io.reactivex.Observable<User>> {
        override fun apply(t: User): io.reactivex.Observable<User> {
            return copyUser(t)
        }

        /**
         * Only `id` and `info` are sent, so the remote update carries the profile media changed in
         * `MediaUploadMapper` without the user's other fields.
         */
        private fun copyUser(user: User): io.reactivex.Observable<User> {
            return updateUserRemote(
                    User(
                            id = user.id,
                            info = user.info
                    ))
        }
    }

    private class MediaUploadMapper : Function<UploadResp, User> {
        override fun apply(t: UploadResp): User {
            return attachImage(t)
        }

        /**
         * Loads the signed-in user and sets the uploaded URL and the "image/jpeg" type on the
         * object `profileMedia` returns. The same user instance is passed on.
         */
        private fun attachImage(resp: UploadResp): User {
            val currentUser = getLocalUser(AccountRepository.userId)!!
            val userMedia = currentUser.profileMedia()
            userMedia.image = Image(url = resp.first.url!!)
            userMedia.mediaType = "image/jpeg"
            return currentUser
        }
    }

    private class UserCacheConsumer : Consumer<User> {
        override fun accept(t: User) {
            saveUser(t)
        }

        private fun saveUser(user: User) {
            insertUser(user)
        }
    }

    private class SyncCompleteConsumer : Consumer<User> {
        override fun accept(t: User) {
            notifySync(t)
        }

        /**
         * The user is ignored; a finished upload only resets the audit state through
         * `AuditRepo.setDefaultAudit`.
         */
        private fun notifySync(user: User) {
            AuditRepo.setDefaultAudit()
        }
    }

    private class ErrorReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            reportError(t)
        }

        private fun reportError(error: Throwable) {
            ErrorHandler2.handleDefault(error)
        }
    }

    private class WechatUnbindConsumer : Consumer<NoBodyEntity> {
        override fun accept(t: NoBodyEntity) {
            refreshAfterBind(t)
        }

        private fun refreshAfterBind(response: NoBodyEntity) {
            refreshCurrentUser()
        }
    }
}
