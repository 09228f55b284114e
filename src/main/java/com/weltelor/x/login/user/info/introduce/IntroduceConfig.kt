package com.weltelor.x.login.user.info.introduce

import com.weltelor.x.repository.AccountRepository
import com.garvolia.common.android.j.prefs.BooleanPreference

const val MIN_LENGTH = 10
const val MAX_LENGTH = 100

/**
 * 记录是否是提交注册信息后next
 */
val registerInAppFlag = BooleanPreference("registerInApp_${AccountRepository.getUserId()}", false)
