/*
 * Wraps WalletApi and keeps shared wallet state: the latest coin balance in balanceLiveData and
 * the last fetched ChargingStandard. Balance fetches post coinBalance as a side effect of each
 * emitted item, so every observer updates whenever any caller subscribes. fetchChargingStandard
 * caches its result the same way. The returned Observables are cold, so no request is made until a
 * caller subscribes.
 */
package com.weltelor.x.wallet.repository

import androidx.lifecycle.MutableLiveData
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.network.model.NoBodyEntity
import com.weltelor.x.wallet.api.WalletApi
import com.weltelor.x.wallet.data.ChargingStandard
import com.weltelor.x.wallet.data.FetchIcon
import com.weltelor.x.wallet.data.HistoryDetail
import com.weltelor.x.wallet.data.UserBalance
import com.garvolia.common.android.rx.RxUtils
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

object WalletRepository {

    /** The repository itself, for callers that reach it as a singleton instance. */
    val instance: WalletRepository
        /**
         * The JvmName keeps this getter from clashing with getInstance() below, since both would
         * otherwise compile to the same JVM method signature.
         */
        @JvmName("instanceValue") get() = this

    fun getInstance(): WalletRepository = this

    private val walletApiLazy = lazy {
        WalletApi.api
    }

    private val walletApi by walletApiLazy

    /**
     * Filled through postValue, so updates may come from any thread.
     */
    private val balanceLiveData = MutableLiveData<Long>()

    fun getBalanceLiveData(): MutableLiveData<Long> {
        return balanceLiveData
    }

    private var chargingStandard: ChargingStandard? = null

    fun setChargingStandard(chargingStandard: ChargingStandard?) {
        this.chargingStandard = chargingStandard
    }

    fun getChargingStandard() = chargingStandard

    fun fetchUserBalance(): Observable<UserBalance> {
        return walletApi.getUserBalance().doOnNext(CoinBalanceUpdater)
    }

    fun fetchHistoryDetail(afterDetailId: Long): Observable<HistoryDetail> {
        return walletApi.getCoinDetail(afterDetailId)
    }

    fun refreshBalance() {
        // The result is not used here; fetchUserBalance posts the new balance to balanceLiveData
        fetchUserBalance().subscribe({ }, { })
    }

    fun fetchChargingStandard(): Observable<ChargingStandard> {
        return walletApi.getChargingStandard().doOnNext(ChargingStandardSaver)
    }

    /**
     * The register reward is claimed first, then the chain switches to fetchUserBalance, so the
     * emitted balance already includes the reward and is also posted to balanceLiveData.
     */
    fun fetchBalanceAfterRegister(): Observable<UserBalance> {
        return walletApi.fetchCoins(FetchIcon("newRegister"))
            .flatMap(UserBalanceMapper)
    }

    fun submitLink(body: LinkResp): Observable<NoBodyEntity> {
        return walletApi.submitLinkReward(body)
    }

    fun buySeeByCoin(userId: Long): Observable<NoBodyEntity> {
        // Only this call applies ioMainTransformer here; the other methods leave threading to
        // their callers.
        return walletApi.markUserSeen(userId).compose(RxUtils.ioMainTransformer())
    }

    private object CoinBalanceUpdater : Consumer<UserBalance> {
        override fun accept(userBalance: UserBalance) {
            balanceLiveData.postValue(userBalance.coinBalance)
        }

    }

    private object ChargingStandardSaver : Consumer<ChargingStandard> {
        override fun accept(chargingStandard: ChargingStandard) {
            // Until the first successful fetch, getChargingStandard returns null unless a caller
            // set a value directly.
            WalletRepository.setChargingStandard(chargingStandard)
        }

    }

    private object UserBalanceMapper : Function<NoBodyEntity, Observable<UserBalance>> {
        override fun apply(success: NoBodyEntity): Observable<UserBalance> {
            return WalletRepository.fetchUserBalance()
        }

    }
}
