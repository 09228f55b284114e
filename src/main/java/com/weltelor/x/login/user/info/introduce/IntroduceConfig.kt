package com.weltelor.x.login.user.info.introduce

import com.weltelor.x.repository.AccountRepository
import com.garvolia.common.android.j.prefs.BooleanPreference

const val MIN_LENGTH = 10
const val MAX_LENGTH = 100

/**
 * 记录是否是提交注册信息后next
 */
val registerInAppFlag = BooleanPreference("registerInApp_${AccountRepository.getUserId()}", false)

/**
 * How the self-introduction step opens: [autoEnter] asks it to open on its own after registration
 * (the start turns it off once a registered user goes home), [isShowEdit] opens it in edit mode
 * once the basic info is saved. [getRegisterInAppFlag] is the current user's "registered in the
 * app" mark.
 */
class IntroduceConfig private constructor() {

    private var autoEnterOn = true
    private var showEditOn = false

    val autoEnter: Boolean
        get() = autoEnterOn

    val isShowEdit: Boolean
        get() = showEditOn

    fun setAutoEnter(autoEnter: Boolean) {
        autoEnterOn = autoEnter
    }

    fun showEdit(show: Boolean) {
        showEditOn = show
    }

    companion object {
        private val INSTANCE = IntroduceConfig()

        @JvmStatic
        fun getInstance(): IntroduceConfig = INSTANCE

        /** The mark for the user logged in now (the key holds the user id). */
        @JvmStatic
        fun getRegisterInAppFlag(): BooleanPreference =
            BooleanPreference("registerInApp_${AccountRepository.getUserId()}", false)
    }
}
