/*
 * Builds the wallet history list for WalletHistoryAct by chaining two
 * WalletRepository.fetchHistoryDetail calls and publishing the combined CoinHistoryAdapter.Model
 * list through items. Errors from either request go to ErrorHandler2.handleDefault.
 */
package com.weltelor.x.wallet.act.history

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import com.weltelor.x.base.SharedViewModel
import com.weltelor.x.base.vm.BaseViewModel
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.wallet.act.history.adapter.CoinHistoryAdapter
import com.weltelor.x.wallet.repository.WalletRepository

class WalletHistoryViewModel(xvm: SharedViewModel) : BaseViewModel(xvm) {

    /**
     * It is typed List<Any>, which is what MultiTypeAdapter.items takes, so the activity can
     * assign it directly.
     */
    val items = MutableLiveData<List<Any>>()

    // Loads the first page, then the page after its last entry, and posts both together.
    @SuppressLint("CheckResult")
    fun loadCoinDetails() {
        WalletRepository.fetchHistoryDetail(0L)
            .subscribe(
                { response ->
                    val coinDetails = response.coinDetails
                    // A null or empty first page posts nothing, so items keeps its earlier value
                    // (none on the first load) and the screen stays blank.
                    if (coinDetails == null || coinDetails.isEmpty()) {
                        return@subscribe
                    }

                    val list = ArrayList<CoinHistoryAdapter.Model>()
                    for (detail in coinDetails) {
                        list.add(CoinHistoryAdapter.Model(detail))
                    }


                    // The cursor is the last entry's id; for example, a first page ending at id 57
                    // requests fetchHistoryDetail(57).
                    WalletRepository.fetchHistoryDetail(coinDetails.last().id.toLong()).subscribe(
                        {
                            val coinDetails2 = it.coinDetails
                            if (coinDetails2 != null) {
                                for (coinDetail in coinDetails2) {
                                    list.add(CoinHistoryAdapter.Model(coinDetail))
                                }
                            }
                            // This is the only place that posts, so a failed second request drops
                            // the first page's entries as well.
                            items.postValue(list)
                        }, { ErrorHandler2.handleDefault(it) }
                    )

                }, { ErrorHandler2.handleDefault(it) })

    }
}
