/*
 * Forwards gift requests to GiftApi.api, which is resolved lazily on first use; sendGiftById calls
 * queryGift with the id and a fixed 0.
 */
package com.weltelor.x.wallet.repository

import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.wallet.api.GiftApi
import com.weltelor.x.wallet.data.SendGift
import io.reactivex.Observable

object GiftRepository {

    private val giftApiLazy = lazy {
        GiftApi.api
    }

    private val giftApi by giftApiLazy

    fun sendGift(sendGift: SendGift): Observable<NoBodyEntity> {
        return giftApi.sendGift(sendGift)
    }

    fun sendGiftById(id: Long): Observable<NoBodyEntity> {
        return giftApi.queryGift(id, 0)
    }
}
