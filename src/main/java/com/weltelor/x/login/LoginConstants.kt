package com.weltelor.x.login

/**
 * 认证码相关常量
 */
object LoginConstants {
    /** 请求超时时间 */
    const val REQUEST_TIMEOUT_MS = 3000

    /** 倒计时秒数 */
    const val COUNTDOWN_SECONDS = 60L

    /** 手机号长度 */
    const val PHONE_NUMBER_LENGTH = 11

    /** 自定义错误码 */
    const val CUSTOM_ERROR_CODE = -1119
}
