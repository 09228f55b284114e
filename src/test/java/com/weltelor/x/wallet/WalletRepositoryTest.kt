/*
 * Exercises WalletRepository and GiftRepository against the money area of the test backend, with
 * each test logging in on its own phone so balances start apart. Results are checked on both
 * sides: what the repositories return or post, and what server.balanceOf reports.
 */
package com.weltelor.x.wallet

import android.os.Looper
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.testing.Money
import com.weltelor.x.testing.await
import com.weltelor.x.wallet.data.SendGift
import com.weltelor.x.wallet.repository.GiftRepository
import com.weltelor.x.wallet.repository.WalletRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.MoneyBackend

@RunWith(RobolectricTestRunner::class)
class WalletRepositoryTest {

    /**
     * The balance LiveData lives as long as the process: a value posted but not yet delivered when a
     * test ends would keep every later post from being delivered, so each test lets it through.
     */
    @After
    fun deliverPostedValues() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun registerReward_postsTheBalance_andSeeingAProfileCostsTheChargingStandardOnce() {
        val (server, me) = Money.connect("13900000701")

        // Claims the new-user reward; the server credits NEW_REGISTER_COINS.
        val balance = WalletRepository.fetchBalanceAfterRegister().await()
        assertEquals(MoneyBackend.NEW_REGISTER_COINS, balance.coinBalance)
        shadowOf(Looper.getMainLooper()).idle() // the balance is posted to the main thread
        assertEquals(MoneyBackend.NEW_REGISTER_COINS, WalletRepository.getBalanceLiveData().value)

        val cost = WalletRepository.fetchChargingStandard().await().seePerCost
        // fetchChargingStandard keeps what it fetched, so getChargingStandard gives back the same
        // price.
        assertEquals(cost, WalletRepository.getChargingStandard()!!.seePerCost)
        // Two purchases of profile 9001 cost only once: with N coins and price c, the balance ends
        // at N − c, not N − 2c.
        WalletRepository.buySeeByCoin(9001).await()
        WalletRepository.buySeeByCoin(9001).await()
        assertEquals(MoneyBackend.NEW_REGISTER_COINS - cost, server.balanceOf(me))
    }

    @Test
    fun seeingWithTooFewCoins_isRefusedAndChargesNothing() {
        // No reward is claimed here, so the account holds 0 coins.
        val (server, me) = Money.connect("13900000702")

        try {
            // fail sits inside the try but throws AssertionError, which the ApiException catch
            // lets through.
            WalletRepository.buySeeByCoin(9002).await()
            fail("a profile was bought without coins")
        } catch (e: ApiException) {
            assertEquals(MoneyBackend.CODE_COINS_TOO_LOW, e.errorResponse!!.code)
        }
        assertEquals(0L, WalletRepository.fetchUserBalance().await().coinBalance)
        assertEquals(0L, server.balanceOf(me))
    }

    @Test
    fun sendingAGift_paysForItInCoins() {
        val (server, me) = Money.connect("13900000703")
        WalletRepository.fetchBalanceAfterRegister().await()
        val flowerCost = WalletRepository.fetchChargingStandard().await().flowerPerCost

        // giftType 0 is charged at flowerPerCost, as one gift to user 9003.
        GiftRepository.sendGift(SendGift(otherUserID = 9003, giftType = 0)).await()

        assertEquals(1, server.giftsFrom(me, 9003))
        assertEquals(MoneyBackend.NEW_REGISTER_COINS - flowerCost, server.balanceOf(me))
    }
}
