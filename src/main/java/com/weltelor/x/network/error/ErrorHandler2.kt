/*
 * Kotlin 统一错误处理器
 */
package com.weltelor.x.network.error

/**
 * Every public entry point funnels into dispatch and differs only in the two callbacks it passes.
 * A null callback leaves that category of error silent.
 */
object ErrorHandler2 {

    /**
     * 仅处理业务错误：业务错误调用 lambda，网络错误不处理
     *
     * @param error 捕获的异常
     * @param business 业务错误回调 (code, message)
     */
    @JvmStatic
    fun handleBusiness(error: Throwable?, business: (Int, String) -> Unit) {
        dispatch(error, business, null)
    }

    /**
     * 网络错误 + 业务错误都处理：网络错误弹 Toast，业务错误调用 lambda
     *
     * @param error 捕获的异常
     * @param business 业务错误回调 (code, message)
     */
    @JvmStatic
    fun handleBusinessOrNet(error: Throwable?, business: (Int, String) -> Unit) {
        // Network errors show the shared net_error string, while business errors go to the
        // caller's lambda.
        dispatch(error, business) { _, _ ->
            com.garvolia.common.android.animation.AndroidUtils.runOnMainThread {
                android.widget.Toast.makeText(
                    com.garvolia.common.android.animation.BaseApplication.instance,
                    com.weltelor.base.res.R.string.net_error, android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 默认处理：网络错误和业务错误都弹 Toast
     *
     * @param error 捕获的异常
     */
    @JvmStatic
    fun handleDefault(error: Throwable?) {
        // Business errors show the server-supplied msg, which is an empty string when the response
        // carried none.
        dispatch(error, { _, msg ->
            com.garvolia.common.android.animation.AndroidUtils.runOnMainThread {
                android.widget.Toast.makeText(
                    com.garvolia.common.android.animation.BaseApplication.instance, msg,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }, { _, _ ->
            com.garvolia.common.android.animation.AndroidUtils.runOnMainThread {
                android.widget.Toast.makeText(
                    com.garvolia.common.android.animation.BaseApplication.instance,
                    com.weltelor.base.res.R.string.net_error, android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    /**
     * 仅处理网络错误：网络错误弹 Toast，其他静默
     *
     * @param error 捕获的异常
     */
    @JvmStatic
    fun showNetError(error: Throwable?) {
        // Passing null for business errors silences them, so only non-business ApiExceptions
        // produce a toast.
        dispatch(error, null) { _, _ ->
            com.garvolia.common.android.animation.AndroidUtils.runOnMainThread {
                android.widget.Toast.makeText(
                    com.garvolia.common.android.animation.BaseApplication.instance,
                    com.weltelor.base.res.R.string.net_error, android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * 网络错误 + 业务错误都处理：业务错误弹 Toast，网络错误调用自定义回调
     *
     * @param error 捕获的异常
     * @param callback 网络错误回调 (errorType, message)
     */
    @JvmStatic
    fun handleWithCallback(error: Throwable?, callback: ((ErrorType, String) -> Unit)?) {
        // Business errors show their message, while network errors go to callback. A null callback
        // leaves network errors silent.
        dispatch(error, { _, msg ->
            com.garvolia.common.android.animation.AndroidUtils.runOnMainThread {
                android.widget.Toast.makeText(
                    com.garvolia.common.android.animation.BaseApplication.instance, msg,
                    android.widget.Toast.LENGTH_SHORT
                ).show()
            }
        }, callback)
    }

    /**
     * 按错误类型分发：业务错误（会话错误码除外）交给 onBusinessError，其他 API 错误交给 onNetError
     */
    @JvmStatic
    fun dispatch(
        error: Throwable?,
        onBusinessError: ((Int, String) -> Unit)?,
        onNetError: ((ErrorType, String) -> Unit)?
    ) {
        // Anything that is not an ApiException, including a null error, triggers no callback in
        // any handler.
        if (error is ApiException) {
            // A business error whose errorResponse is null is dropped without calling either
            // callback.
            if (error.errorType == ErrorType.API_BUSINESS_ERROR) {
                val errorResponse = error.errorResponse
                // Session error codes are filtered out here, so no business callback ever receives
                // them. The check is made through ErrorHandler, not through this object.
                if (errorResponse != null && onBusinessError != null
                    && !ErrorHandler.isSessionErrorCode(errorResponse.code)) {
                    // A null msg becomes an empty string. For example, code 1001 with no msg calls
                    // onBusinessError(1001, "").
                    onBusinessError(errorResponse.code, errorResponse.msg ?: "")
                }
            } else if (onNetError != null) {
                // Every errorType other than API_BUSINESS_ERROR counts as a network error here,
                // and a null message is passed as "".
                onNetError(error.errorType, error.message ?: "")
            }
        }
    }

    /**
     * Same as handleDefault, under the name some callers use.
     */
    @JvmStatic
    fun handle(error: Throwable?) = handleDefault(error)
}
