package com.weltelor.x.message

import com.weltelor.x.message.api.AutoHiApi.AutoMessage
import com.weltelor.x.message.api.ReceiptBody
import com.weltelor.x.message.repository.AutoHiRepo
import com.weltelor.x.message.repository.ReceiptRepository
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.testing.Money
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.MoneyBackend

@RunWith(RobolectricTestRunner::class)
class ReceiptAndGreetingTest {

    @Test
    fun aReceiptIsIssuedOnlyOnceTheOrderIsPaid() {
        val (server, me) = Money.connect("13900000801")
        server.addOrder(me, 55501)

        try {
            // On the unpaid order this must throw ApiException carrying the not-paid code; if it
            // returns, fail ends the test.
            ReceiptRepository.submitReceipt(ReceiptBody(55501)).await()
            fail("a receipt was issued for an unpaid order")
        } catch (e: ApiException) {
            assertEquals(MoneyBackend.CODE_ORDER_NOT_PAID, e.errorResponse!!.code)
        }
        // The refused request leaves no receipt behind.
        assertEquals(MoneyBackend.RECEIPT_NONE,
            ReceiptRepository.fetchStatus(ReceiptRepository.KIND_RECEIPT, 55501).await().status)

        server.markPaid(55501)
        ReceiptRepository.submitReceipt(ReceiptBody(55501)).await()
        assertEquals(MoneyBackend.RECEIPT_APPLIED,
            ReceiptRepository.fetchStatus(ReceiptRepository.KIND_RECEIPT, 55501).await().status)
    }

    @Test
    fun theAutomaticGreetingIsStoredAndReadBack() {
        Money.connect("13900000802")
        assertEquals(false, AutoHiRepo.getAutoMessage().await().switch)

        // Not awaited, so the next read polls until the switch shows as on.
        AutoHiRepo.setAutoMessage(AutoMessage("Hello there", true))

        waitUntil { AutoHiRepo.getAutoMessage().await().switch == true }
        // Once the switch reads true, the content must match what was set.
        assertEquals("Hello there", AutoHiRepo.getAutoMessage().await().content)
    }
}
