package com.weltelor.x.wallet.repository

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.wallet.data.ChargingStandard
import io.reactivex.Observable

/**
 * The wallet as the chat screens name it: the coin balance and the charging standard held by
 * WalletRepository.
 */
object WalletRepo {

    /** The last coin balance fetched; empty until one fetch succeeds. */
    val coinBalanceLv: MutableLiveData<Long>
        get() = WalletRepository.getBalanceLiveData()

    /** Null until fetchChargingStandard succeeds. */
    fun getChargingStandard(): ChargingStandard? = WalletRepository.getChargingStandard()

    fun fetchChargingStandard(): Observable<ChargingStandard> = WalletRepository.fetchChargingStandard()
}
