package com.weltelor.x.wallet.repository

import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.wallet.api.GiftApi
import com.weltelor.x.wallet.data.SendGift
import io.reactivex.Observable as ab

object GiftRepository {

    /**
     * The API service is created on the first call that uses giftApi, not when GiftRepository
     * loads.
     */
    private val giftApiLazy = lazy {
        GiftApi.api
    }

    private val giftApi by giftApiLazy

    fun sendGift(sendGift: SendGift): ab<NoBodyEntity> {
        return giftApi.sendGift(sendGift)
    }

    fun sendGiftById(id: Long): ab<NoBodyEntity> {
        return giftApi.queryGift(id, 0)
    }
}
