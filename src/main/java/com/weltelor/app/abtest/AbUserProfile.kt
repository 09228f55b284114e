package com.weltelor.app.abtest

import com.weltelor.abtest.ABCallback
import com.weltelor.abtest.ABTest
import com.weltelor.abtest.ABUserProfile
import com.weltelor.abtest.model.ABScope
import com.weltelor.abtest.model.ExperimentRequest
import com.weltelor.abtest.model.Gender
import com.weltelor.x.app.XApp
import com.weltelor.x.device.DeviceIdFactory
import com.weltelor.x.network.EnvironmentConfig
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.track.OneIdManager
import java.util.Date

/**
 * What the A/B client asks of the app: the signed-in user and the device, and the base URL of the
 * A/B endpoint, the core host of the app's environment.
 */
object AbUserProfile : ABUserProfile {
    const val APP_ID = "weltelor"
    const val SIGN_KEY = "weltelor-ab-sign"
    private const val FETCH_TIMEOUT_MILLIS = 5000L

    /** Fetches the signed-in user's groups (XApp set the client up at the start); [ExperimentFlags] reads them once they are stored. */
    @JvmStatic
    fun fetchUserGroups() {
        ABTest.fetchGroup(ExperimentRequest(ABScope.USER_AB, AccountRepository.getUserId().toString(), FETCH_TIMEOUT_MILLIS, true), IgnoreResult)
    }

    private object IgnoreResult : ABCallback() {
        override fun onUserAbTest() {}
        override fun onDeviceAbTest() {}
        override fun onFailure() {}
    }

    override fun getBaseUrl(): String = EnvironmentConfig.getCoreUrl()

    override fun getAppVersion(): String = "1.42.2"

    override fun getAffiliate(): String = XApp.umengChannel

    override fun getDeviceId(): String = DeviceIdFactory.getDeviceId()

    override fun getOneId(): String = OneIdManager.getOneId()

    override fun getGender(): Gender? = Gender.values().firstOrNull { it.matches(UserRepository.getCurrentUser()?.info?.gender) }

    override fun getUserCreatedTime(): Date? = UserRepository.getCurrentUser()?.createdTime

    override fun getRegisterRegion(): String? = UserRepository.getCurrentUser()?.info?.life?.residence

    override fun getUserSource(): String = XApp.appConfig.channel ?: ""

    override fun getSignKey(): String = SIGN_KEY
}
