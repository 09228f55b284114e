/*
 * Manages the signed-in account. It sends auth, login, phone-change, third-party and
 * face-verification requests through AccountApi and keeps the returned access token, expiry and
 * user id in preferences. Every login path produces a LoginResp that goes through
 * LoginTransformer. That step stores the response and initializes the database, turns a dual-check
 * response into an error, and otherwise fetches the own user and saves it through
 * UserSaveTransformer. A per-user saved-local flag lets checkLoginState skip the database lookup,
 * and logout clears that flag together with the stored credentials and tells observers.
 */
package com.weltelor.x.repository

import com.weltelor.x.push.PushHelper
import com.weltelor.x.db.XDb
import com.weltelor.x.db.user.User
import com.weltelor.x.network.api.AccountApi
import com.weltelor.x.network.api.UserApi
import com.weltelor.x.network.api.body.ActivateReq
import com.weltelor.x.network.api.body.ChangePhoneReq
import com.weltelor.x.network.api.body.CheckAuthCodeResp
import com.weltelor.x.network.api.body.CheckFaceToken
import com.weltelor.x.network.api.body.CheckFaceTokenResp
import com.weltelor.x.network.api.body.CheckOneClickTokenReq
import com.weltelor.x.network.api.body.DebugAuthCodeResp
import com.weltelor.x.network.api.body.FaceLiveDataReq
import com.weltelor.x.network.api.body.GetAuthCodeReq
import com.weltelor.x.network.api.body.LoginReq
import com.weltelor.x.network.api.body.LoginResp
import com.weltelor.x.network.api.body.LogoutReq
import com.weltelor.x.network.api.body.SetPasswordReq
import com.weltelor.x.network.api.body.ThirdPartyReq
import com.weltelor.x.network.api.body.ThirdPartyResp
import com.weltelor.x.network.api.body.ThirdPartyTokensReq
import com.weltelor.x.network.api.body.ThirdPartyUserResp
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.network.error.ErrorType
import com.weltelor.x.network.model.ErrorResponse
import com.weltelor.x.network.model.NoBodyEntity
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.j.prefs.BooleanPreference
import com.garvolia.common.android.j.prefs.LongPreference
import com.garvolia.common.android.j.prefs.StringPreference
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import me.leolin.shortcutbadger.ShortcutBadger

object AccountRepository {
    /**
     * Only ThirdPartyLoginMapper writes this: true when the third-party response has no mobile,
     * false otherwise.
     */
    var loggedIn = false
    const val TAG = "AccountRepo"
    /**
     * Default of userIdPref, so getUserId returns it when no login is stored; checkLoginState and
     * isCurrentUser treat it as nobody.
     */
    const val NO_USER_ID = Long.MIN_VALUE
    const val ERROR_CODE_NOT_FOUND: Long = -1000
    const val ERROR_CODE_DUAL_CHECK: Long = -1001
    const val SAVED_LOCAL_SUFFIX = "_SAVED_LOCAL"
    private val accountApi by lazy { AccountApi.api }
    private val accessTokenPref = StringPreference("account_token", null, false)
    private val expireTimePref = StringPreference("account_expireTime", null, false)
    private val userIdPref = LongPreference("account_user_id", NO_USER_ID, false)
    /**
     * These three fields are filled by ThirdPartyLoginMapper and read later by bindThirdParty;
     * logout does not reset them.
     */
    var thirdPartyToken: String? = null
    var thirdPartyRefreshToken: String? = null
    var thirdPartyID: String? = null
    /**
     * A PublishSubject does not replay, so only subscribers present at the moment of logout get
     * the event.
     */
    private val userLogoutSubject = PublishSubject.create<Boolean>()

    fun observeUserLogout(): Observable<Boolean> = userLogoutSubject.observeOn(AndroidSchedulers.mainThread())

    fun sendAuthCode(countryCode: String, phoneNumber: String? = null, token: String? = null) = accountApi.getAuthCode(GetAuthCodeReq(countryCode, phoneNumber, token))

    /**
     * The token argument goes into the fourth request field, which requestPhoneLogin names
     * password.
     */
    fun loginWithPhoneCode(countryCode: String, phoneNumber: String?, code: String? = null, token: String? = null): Observable<User> {
        return requestPhoneLogin(countryCode, phoneNumber, code, token).compose(loginTransformer())
    }

    fun changePhone(token: String, countryCode: String, phone: String, code: String): Observable<User> {
        return accountApi.changePhone(ChangePhoneReq(token, code, countryCode, phone)).compose(loginTransformer())
    }

    fun forceChangePhone(token: String, countryCode: String, phone: String, code: String): Observable<User> {
        return accountApi.forceChangePhone(ChangePhoneReq(token, code, countryCode, phone)).compose(loginTransformer())
    }

    fun loginWithOneClick(token: String): Observable<User> {
        return checkOneClickToken(token).compose(loginTransformer())
    }

    fun loginWithThirdPartyCode(code: String, thirdPartyType: String): Observable<User> {
        return requestThirdPartyInfo(code, thirdPartyType)
                .flatMap(ThirdPartyLoginMapper(thirdPartyType))
                .compose(loginTransformer())
    }

    /**
     * LoginTransformer has no fields, so one shared object serves every login chain.
     */
    private fun loginTransformer(): ObservableTransformer<LoginResp, User> = LoginTransformer

    /**
     * With isSelf true, users without info pass through unsaved; with false, missing info raises
     * UserInfoMissingException.
     */
    fun userSaveTransformer(isSelf: Boolean): ObservableTransformer<User, User> = UserSaveTransformer(isSelf)

    /**
     * Stores the returned credentials but, unlike the login paths, neither initializes XDb nor
     * fetches the user.
     */
    fun setPassword(body: SetPasswordReq): Observable<LoginResp> {
        return accountApi.setPassword(body).doOnNext(LoginResponseSaver)
    }

    fun checkAuthCode(token: String?, code: String, action: String): Observable<CheckAuthCodeResp> = accountApi.checkAuthCode(token, code, action)

    fun getThirdPartyUser(thirdPartyType: String): Observable<ThirdPartyUserResp> = accountApi.getThirdPartyUser(getUserId(), thirdPartyType)

    private fun checkOneClickToken(token: String) = accountApi.checkOneClickToken(CheckOneClickTokenReq(token))

    private fun requestPhoneLogin(countryCode: String, phoneNumber: String?, authCode: String? = null, password: String? = null): Observable<LoginResp> = accountApi.login(LoginReq(countryCode, phoneNumber, authCode, password))

    /**
     * Locks on AccountRepository, the same lock as logout, checkLoginState and setSavedLocal, so
     * the three preferences are not written while a logout runs.
     */
    @Synchronized
    private fun storeLoginResponse(resp: LoginResp) {
        accessTokenPref.set(resp.accessToken)
        expireTimePref.set(resp.expireTime)
        userIdPref.set(resp.userID)
    }

    /**
     * The user id is read before userIdPref is removed, so the database row and saved-local flag
     * of that user are cleared; after the removal getUserId would return NO_USER_ID.
     */
    @Synchronized
    fun logout() {
        UserRepository.deleteUserById(getUserId())
        setSavedLocal(getUserId(), false)
        accessTokenPref.remove()
        expireTimePref.remove()
        userIdPref.remove()
        PushHelper.unregisterPush()
        FaceVerifyRepository.clearVerifyResult()
        userLogoutSubject.onNext(true)
        BaseApplication.instance.onAppBackground()
        ShortcutBadger.removeCount(BaseApplication.instance)
    }

    /**
     * Needs a stored id other than NO_USER_ID, a non-null token, and either the saved-local flag
     * or a local user with info. Example: id 42, token present, flag false, local user has info,
     * so "42_SAVED_LOCAL" becomes true and the next call returns without the database lookup.
     */
    @Synchronized
    fun checkLoginState(): Boolean {
        val userId = getUserId()
        if (userId == NO_USER_ID) return false
        if (getAccessToken() != null) {
            if (isSavedLocal(userId)) return true
            // check local database
            UserRepository.getLocalUser(userId)?.info ?: return false
            setSavedLocal(userId, true)
            return true
        }
        return false
    }

    /**
     * The !! throws only if the preference yields null; a missing key gives the default NO_USER_ID
     * instead.
     */
    fun getUserId() = userIdPref.get()!!

    /**
     * The JvmName keeps this property getter from clashing on the JVM with the getUserId function.
     */
    val userId: Long
        @JvmName("userIdValue") get() = getUserId()

    fun getAccessToken() = accessTokenPref.get()

    /**
     * The key is the id plus the suffix, so user 42 uses "42_SAVED_LOCAL", which reads false until
     * set.
     */
    private fun isSavedLocal(userId: Long) = BooleanPreference(userId.toString() + SAVED_LOCAL_SUFFIX, false, false).get()!!

    @Synchronized
    private fun setSavedLocal(userId: Long, saved: Boolean) {
        BooleanPreference(userId.toString() + SAVED_LOCAL_SUFFIX, false, false).set(saved)
    }

    /**
     * Null and NO_USER_ID are refused even when the stored id equals them, so a logged-out state
     * never matches.
     */
    fun isCurrentUser(userId: Long?): Boolean {
        return userId != null && userId == getUserId() && userId != NO_USER_ID
    }

    fun getDebugAuthCodes(phoneNumber: String): Observable<List<DebugAuthCodeResp>> = accountApi.getDebugAuthCodes(phoneNumber)

    /**
     * Returns the raw LoginResp without storing it; ThirdPartyLoginMapper hands it on to
     * loginTransformer.
     */
    fun loginWithThirdParty(thirdPartyType: String, thirdPartyToken: String, thirdPartyRefreshToken: String, thirdPartyID: String, phoneToken: String? = null):
            Observable<LoginResp> = accountApi.thirdPartyTokens(ThirdPartyTokensReq(
            oneClickToken = phoneToken,
            thirdPartyID = thirdPartyID,
            thirdPartyRefreshToken = thirdPartyRefreshToken,
            thirdPartyToken = thirdPartyToken,
            type = thirdPartyType
    ))

    /**
     * Sends the third-party token, refresh token and id kept from the last
     * loginWithThirdPartyCode; without that call they are null.
     */
    fun bindThirdParty(sms_code: String? = null, phone: String? = null, thirdPartyType: String? = null, phoneToken: String? = null):
            Observable<User> = accountApi.thirdPartyTokens(ThirdPartyTokensReq(
            phone = phone,
            countryCode = "86",
            oneClickToken = phoneToken,
            code = sms_code,
            thirdPartyID = AccountRepository.thirdPartyID,
            thirdPartyRefreshToken = AccountRepository.thirdPartyRefreshToken,
            thirdPartyToken = AccountRepository.thirdPartyToken,
            type = thirdPartyType
    )).compose(loginTransformer())

    private fun requestThirdPartyInfo(code: String, thirdPartyType: String):
            Observable<ThirdPartyResp> = accountApi.thirdPartyLogin(ThirdPartyReq(code, thirdPartyType))

    /**
     * Unlike the other requests here, this one applies RxUtils.ioMainTransformer itself.
     */
    fun logoutRemote(reason: Int, sub_level_reason: Int): Observable<NoBodyEntity> {
        return accountApi.deleteAccount(LogoutReq(reason, sub_level_reason)).compose(RxUtils.ioMainTransformer())
    }

    fun uploadFaceToken(faceToken: String? = null, existFile: String? = null, facePassType: Int, scene: String? = null): Observable<CheckFaceTokenResp> {
        return accountApi.checkFaceToken(CheckFaceToken(faceToken, existFile, scene, facePassType))
    }

    fun uploadFaceLiveData(token: String, data: String, scene: String? = null): Observable<NoBodyEntity> {
        return accountApi.uploadFaceLiveData(FaceLiveDataReq(token, data, scene))
    }

    fun activate(): Observable<NoBodyEntity> {
        return accountApi.activate(getUserId(), ActivateReq())
    }

    /**
     * After activation, ActivateMapper rebuilds a LoginResp from the stored credentials, so the
     * login chain re-fetches and saves the user.
     */
    fun activateAndLogin(): Observable<User> {
        return accountApi.activate(getUserId(), ActivateReq()).flatMap(ActivateMapper).compose(loginTransformer())
    }

    /**
     * Builds the response from preferences rather than the network and runs the full login chain,
     * which rewrites the same values and initializes XDb again.
     */
    fun getCachedUser(): Observable<User> {
        val resp = LoginResp(getAccessToken(), expireTimePref.get(), getUserId())
        return Observable.just(resp).compose(loginTransformer())
    }

    fun isUnauthenticatedId(id: Long): Boolean = id == NO_USER_ID


    class NotContainMobileException : Throwable("NotContainMobile")

    private object LoginTransformer : ObservableTransformer<LoginResp, User> {
        /**
         * Runs before DualCheckMapper, so the token and user id are stored, and the database
         * initialized, before the user is fetched.
         */
        private object LoginSaver : Consumer<LoginResp> {
            override fun accept(resp: LoginResp) {
                storeLoginResponse(resp)
                XDb.initialize()
            }
        }

        /**
         * When dualCheck is true, it emits an ApiException of type API_BUSINESS_ERROR with a fixed
         * code and message instead of fetching the user; LoginSaver has already stored the
         * credentials by then.
         */
        private object DualCheckMapper : Function<LoginResp, Observable<User>> {
            override fun apply(it: LoginResp): Observable<User> {
                return if (it.dualCheck == true) Observable.error(ApiException(IllegalAccessError(), ErrorType.API_BUSINESS_ERROR).apply {
                    errorResponse = ErrorResponse(-939293, "高风险账号")
                })
                else UserRepository.fetchSelf()
            }
        }

        /**
         * Order: store the response, check dual-check or fetch the own user, then save it as self.
         */
        override fun apply(upstream: Observable<LoginResp>): ObservableSource<User> {
            return upstream.doOnNext(LoginSaver).flatMap(DualCheckMapper).compose(userSaveTransformer(true))
        }
    }

    /**
     * The tokens are copied to the repository before containMobile is checked, so after a
     * NotContainMobileException bindThirdParty can still send them.
     */
    private class ThirdPartyLoginMapper(val thirdPartyType: String) : Function<ThirdPartyResp, Observable<LoginResp>> {
        override fun apply(it: ThirdPartyResp): Observable<LoginResp> {
            thirdPartyToken = it.thirdPartyToken
            thirdPartyRefreshToken = it.thirdPartyRefreshToken
            thirdPartyID = it.thirdPartyID
            return if (!it.containMobile) {
                loggedIn = true
                Observable.error(NotContainMobileException())
            } else {
                loggedIn = false
                return loginWithThirdParty(thirdPartyType, it.thirdPartyToken, it.thirdPartyRefreshToken, it.thirdPartyID)
            }
        }
    }

    private class UserSaveTransformer(private val save: Boolean) : ObservableTransformer<User, User> {
        /**
         * Runs after the scheduling transform. It skips users without info and otherwise marks the
         * id saved-local; the !! throws if the id is null.
         */
        object UserSaver : Consumer<User> {
            override fun accept(user: User) {
                if (user.info == null) return
                setSavedLocal(user.id!!, true)
                UserRepository.stopObservingCurrentUser()
                BaseApplication.instance.onAppForeground()
            }
        }

        /**
         * With save true, a user without info is passed on but not inserted; with save false, that
         * case throws instead.
         */
        override fun apply(upstream: Observable<User>) = upstream.doOnNext {
            if (save) {
                if (it.info != null) UserRepository.insertUser(it)
            } else {
                if (it.info == null) throw UserApi.UserInfoMissingException()
                UserRepository.insertUser(it)
            }
        }.compose(RxUtils.ioMainTransformer()).doOnNext(UserSaver)
    }

    private object LoginResponseSaver : Consumer<LoginResp> {
        override fun accept(resp: LoginResp) {
            storeLoginResponse(resp)
        }

    }

    /**
     * The activation body is ignored; the result is built only from the stored token, expiry and
     * user id.
     */
    private object ActivateMapper : Function<NoBodyEntity, Observable<LoginResp>> {
        override fun apply(t: NoBodyEntity): Observable<LoginResp> {
            return Observable.just(LoginResp(getAccessToken(), expireTimePref.get(), getUserId()))
        }
    }
}
