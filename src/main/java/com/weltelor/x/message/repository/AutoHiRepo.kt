/*
 * Fetches and saves the auto-message setting through AutoHiApi, with RxUtils running the request
 * on IO and delivering on main. Saving subscribes internally and reports the outcome only by
 * toasts, so callers get nothing back.
 */
package com.weltelor.x.message.repository

import android.annotation.SuppressLint
import com.weltelor.x.message.api.AutoHiApi
import com.weltelor.x.message.api.AutoHiApi.ApiService
import com.weltelor.x.message.api.AutoHiApi.AutoMessage
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object AutoHiRepo {

    const val TAG = "AutoHiRepo"

    private val apiLazy: Lazy<ApiService> = lazy {
        AutoHiApi.api
    }


    fun getAutoMessage(): Observable<AutoMessage> {
        return api.fetchAutoMessage().compose(RxUtils.ioMainTransformer())
    }

    /**
     * The returned subscription is dropped, so nothing can dispose it and it runs until the
     * request ends.
     */
    @SuppressLint("CheckResult")
    fun setAutoMessage(autoMessage: AutoMessage) {
        api.updateAutoMessage(autoMessage)
            .compose(RxUtils.ioMainTransformer())
            .subscribe({
                // A success toast needs switch true and non-empty content. A false or null switch
                // shows the cancelled toast, and switch true with null or empty content shows no
                // toast.
                if (autoMessage.switch == true) {
                    autoMessage.content?.let {
                        if (it.isNotEmpty()) {
                            ToastUtil.showLongToast("打招呼语设置成功，每次配对后都会自动发送")
                        }
                    }
                } else {
                    ToastUtil.showLongToast("自动打招呼已取消，新配对将不再收到招呼语")
                }
            }, ErrorConsumer)
    }

    private val api: ApiService
        get() = apiLazy.value

    /**
     * Failures show a toast: no retry, no log.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ToastUtil.showLongToast("打招呼语设置失败，请稍后重试")
        }
    }

}
