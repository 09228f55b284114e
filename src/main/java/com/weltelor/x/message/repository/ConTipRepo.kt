/*
 * Wraps ConTipApi so the conversation-tip request runs on IO and delivers on main through RxUtils.
 * It also holds four string constants that name tip levels.
 */
package com.weltelor.x.message.repository

import com.weltelor.x.message.api.ConTip
import com.weltelor.x.message.api.ConTipApi
import com.weltelor.x.message.api.ConTipApi.ApiService
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable

object ConTipRepo {

    const val DEFAULT = "default"
    const val ATTENTION = "attention"
    const val WARNING = "warning"
    const val NOT_INTERACTIVE = "notInteractive"

    private val apiLazy: Lazy<ApiService> = lazy {
        ConTipApi.api
    }


    fun getConTip(otherUserId: Long): Observable<ConTip> {
        return api.getConversationTip(otherUserId).compose(RxUtils.ioMainTransformer())
    }

    private val api: ApiService
        get() = apiLazy.value

}
