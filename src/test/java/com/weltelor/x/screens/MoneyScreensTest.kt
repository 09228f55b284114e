/*
 * Runs the paid features end to end against the money part of the test backend. Each test signs
 * in, puts products on sale, opens the screen and buys through the app's own code. PayTask.cashier
 * decides the payment: left null, the Alipay cashier leaves the order unpaid, and a test that sets
 * it marks the last order paid itself. tearDown clears it so no test inherits another's payer.
 * Outcomes are read both from the screens (text, toasts, dialogs) and from the backend's balances,
 * orders and memberships.
 */
package com.weltelor.x.screens

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.PayTask
import com.galravan.photon.push.msg.MoMessage
import com.weltelor.app.R
import com.weltelor.like.ui.SeeAct
import com.weltelor.like.ui.SeeFragment
import com.weltelor.vip.GetBillActivity
import com.weltelor.vip.MVipBuyAct
import com.weltelor.vip.SameCityBuyAct
import com.weltelor.x.db.user.Info
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.Verifications
import com.weltelor.x.filter.FilterAct
import com.weltelor.x.main.MainAct
import com.weltelor.x.message.repository.ReceiptRepository
import com.weltelor.x.payment.data.OrderParam
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.push.SilentPushHelper
import com.weltelor.x.testing.Backend
import com.weltelor.x.testing.await
import com.weltelor.x.testing.waitUntil
import com.weltelor.x.wallet.act.buy.WalletAct
import com.weltelor.x.wallet.act.history.WalletHistoryAct
import com.weltelor.x.wallet.data.SendGift
import com.weltelor.x.wallet.repository.GiftRepository
import com.weltelor.x.wallet.repository.WalletRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.MoneyBackend
import java.time.Duration
import java.util.function.Predicate

/** The wallet, coin purchases, the flower, VIP, see, star club, matchmaker and bill screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner::class)
class MoneyScreensTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        PayTask.cashier = null
        // Runs what is still queued on the main thread before the next test starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun wallet_showsBalanceAndProducts_andItsHistoryPagesDoNotRepeat() {
        val (server, me) = signIn("13806000001")
        // These two products fill the wallet's product area, whose child count must reach 2 below.
        server.addProduct(14, 1401, "300金币", 300, "30", "推荐", 0)
        server.addProduct(14, 1402, "60金币", 60, "6", null, 0)
        server.markPaid(PayRepository.instance.createOrder(OrderParam(1401, 2)).await().orderId)
        val other = Backend.server.addUser("Lan", "female", 27, null)
        // 300 coins are bought, then 11 gifts are sent. The balance of 190 below means each gift
        // cost 10 (300 − 11 × 10), the same 10 the flower test takes.
        repeat(11) { GiftRepository.sendGift(SendGift(other, 0)).await() }

        val act = Robolectric.buildActivity(WalletAct::class.java, WalletAct.intentFor(app)).setup().get()
        waitUntil { act.text(R.id.activity_wallet_balance) == "190" }
        waitUntil { act.findViewById<ViewGroup>(R.id.wallet_product_view_flex).childCount == 2 }
        waitUntil { // the function grid on a phone-sized screen; Mo is a man, so the other side is 她
            // Lays the window out at 720×1280 on each poll, so the grid's rows are bound and their
            // text can be found.
            act.window.decorView.run { measure(exactly(720), exactly(1280)); layout(0, 0, 720, 1280) }
            texts(act.findViewById(R.id.factionList)).contains("送她小红花，她将收到你的消息")
        }
        // a like pushed while the wallet is open rebuilds the grid, which keeps one spacing
        val grid = act.findViewById<RecyclerView>(R.id.factionList)
        // The adapter reference is kept so the rebuild can be detected by identity, since a new
        // adapter is what the push produces.
        val firstAdapter = grid.adapter
        Backend.server.addRelation(other, me, 1)
        // Fed straight to SilentPushHelper, as if it had come through the push channel.
        SilentPushHelper.handlePush(MoMessage(0, """{"type": "NewRelationship", "data": {"relationType": "2"}}""", 0))
        waitUntil { grid.adapter !== firstAdapter }
        // Rebuilding must not add a second item decoration, or the grid's spacing would double.
        assertEquals(1, grid.itemDecorationCount)

        act.findViewById<View>(R.id.wallet_act_history).performClick()
        val history = Robolectric.buildActivity(WalletHistoryAct::class.java, shadowOf(act).nextStartedActivity).setup().get()
        // 12 history entries are the coin purchase plus the 11 gifts; distinct() then proves that
        // no page repeated an entry from the one before.
        waitUntil { history.adapter.items.size == 12 }
        assertEquals(12, history.adapter.items.distinct().size)
        assertTrue(history.findViewById<RecyclerView>(R.id.activity_wallet_history_rv).childCount > 0)
    }

    @Test
    fun coinPurchase_staysUnpaidThroughEitherChannel_untilTheTestPaysIt() {
        val (server, me) = signIn("13806000002")
        server.addProduct(14, 1401, "300金币", 300, "30", "推荐", 0)
        installWeChat()
        val act = Robolectric.buildActivity(WalletAct::class.java, WalletAct.intentFor(app)).setup().get()
        // The buy button is enabled once the product has loaded.
        waitUntil { act.findViewById<View>(R.id.getWalletBtn).isEnabled }

        act.findViewById<View>(R.id.getWalletBtn).performClick()
        payWay(0) // WeChat: the order is made and handed to WeChat, which answers nothing
        // WeChat never answers here, so the order only shows up on the server and stays pending.
        waitUntil { server.lastOrderOf(me) != null }
        val weChatOrder = server.lastOrderOf(me)!!
        assertEquals("pending", PayRepository.instance.getOrderResult(weChatOrder).await().status)

        act.findViewById<View>(R.id.getWalletBtn).performClick()
        payWay(null) // Alipay, preselected: its cashier is left unpaid
        // This toast is the app's result when the cashier reports no payment; the order and the
        // balance show that nothing was charged.
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        assertEquals("pending", PayRepository.instance.getOrderResult(server.lastOrderOf(me)!!).await().status)
        assertEquals(0L, server.balanceOf(me))

        // From here the cashier marks this user's newest order paid and reports success, so the
        // next purchase completes.
        PayTask.cashier = Predicate { server.markPaid(server.lastOrderOf(me)!!); true }
        act.findViewById<View>(R.id.getWalletBtn).performClick()
        payWay(null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付成功！" && act.text(R.id.activity_wallet_balance) == "300" }
        assertEquals(300L, server.balanceOf(me))
        // The earlier WeChat order is untouched: paying one order does not settle another.
        assertEquals("pending", PayRepository.instance.getOrderResult(weChatOrder).await().status)
    }

    @Test
    fun flower_ofAReturningUser_withNoCoinsOpensTheTopUp_andWithCoinsIsSent() {
        val (server, me) = signIn("13806000003", verified = true)
        server.addProduct(14, 1401, "300金币", 300, "30", "推荐", 0)
        val other = Backend.server.addUser("Lan", "female", 27, null)
        // Building MainAct fills WalletRepository's balance. The test waits for that value to be 0
        // before opening the profile, because the flower click depends on the loaded balance.
        Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup() // the start, no wallet pop-up
        waitUntil { WalletRepository.getBalanceLiveData().value == 0L }
        val act = Robolectric.buildActivity(ProfileAct::class.java, ProfileAct.createIntent(app, userId = other)).setup().get()

        act.findViewById<View>(R.id.sendFlower).performClick()
        // With 0 coins the flower opens the recharge dialog instead of sending. Its charge button
        // leads on to the top-up dialog, whose confirm button turns on once the products load.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recharge_coin_share_dialog_charge) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.recharge_coin_share_dialog_charge).performClick()
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirmBtn)?.isEnabled == true }
        assertEquals(0, server.giftsFrom(me, other))

        // Coins are bought outside the screens and paid by the test, so the next visit sees 300.
        server.markPaid(PayRepository.instance.createOrder(OrderParam(1401, 2)).await().orderId) // coins bought, paid by the test
        Robolectric.buildActivity(MainAct::class.java, MainAct.createMainIntent(app)).setup() // the user comes back
        waitUntil { WalletRepository.getBalanceLiveData().value == 300L }
        val again = Robolectric.buildActivity(ProfileAct::class.java, ProfileAct.createIntent(app, userId = other)).setup().get()
        again.findViewById<View>(R.id.sendFlower).performClick()
        waitUntil { server.giftsFrom(me, other) == 1 }
        // 300 − 10 = 290: one flower, sent without any dialog now that the user has coins.
        assertEquals(290L, server.balanceOf(me))
    }

    @Test
    fun vipDialog_showsItsProducts_andTheMembershipArrivesOnlyOnceTheTestPays() {
        val (server, me) = signIn("13806000004")
        server.addProduct(1, 101, "1个月", 1, "30", null, 0)
        server.addProduct(1, 103, "3个月", 3, "68", "推荐", 0)
        // Opened with 1; tapping the residence filter below brings up the VIP purchase dialog for
        // this non-VIP user.
        val act = Robolectric.buildActivity(FilterAct::class.java, FilterAct.createIntent(app, 1)).setup().get()

        act.findViewById<View>(R.id.filterResidenceRL).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { dialog.findViewById<View>(R.id.buyLayout).isEnabled }
        // 22.67/月 is product 103's price per month: 68 / 3 = 22.666…, rounded to two places.
        assertTrue(texts(dialog.window!!.decorView).contains("22.67/月"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)) // the banner's 8-second turn
        // Nine seconds covers one 8-second turn of the banner, so it has turned once to page 1
        // while the dialog stays open.
        assertEquals(1, dialog.findViewById<ViewPager2>(R.id.viewPager).currentItem)
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.buyLayout).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        // The server user has no memberships object: the unpaid order gave nothing.
        assertNull(Backend.server.user(me).get("memberships"))

        PayTask.cashier = Predicate { server.markPaid(server.lastOrderOf(me)!!); true }
        dialog.findViewById<View>(R.id.buyLayout).performClick()
        // The dialog closes on success. The server's pvip membership must then be active, and the
        // local copy of the user only becomes VIP some time later, hence the wait.
        waitUntil { !dialog.isShowing }
        val pvip = Backend.server.user(me).getAsJsonObject("memberships").getAsJsonObject("pvip")
        assertTrue(pvip.get("active").asBoolean)
        waitUntil { com.weltelor.x.db.user.profile.UserUtils.isVip(com.weltelor.x.repository.UserRepository.getLocalUser(me)) }
    }

    @Test
    fun seeDialog_fromTheLikesPage_showsItsProducts_andOnlyItsPaidPurchaseUnlocksTheList() {
        val (server, me) = signIn("13806000005")
        server.addProduct(2, 201, "查看30天", 1, "30", "推荐", 0)
        val act = Robolectric.buildActivity(SeeAct::class.java).setup().get()
        // The activity hosts exactly one SeeFragment, and its isSeeVip tracks the unlock.
        val see = act.supportFragmentManager.fragments.filterIsInstance<SeeFragment>().single()

        act.findViewById<View>(R.id.bottom_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        waitUntil { dialog.findViewById<View>(R.id.buyLayout).isEnabled }
        // Name, price, the monthly price 30 / 1 = 30.00 and the tag must all be drawn in the
        // dialog.
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("查看30天", "30", "30.00/月", "推荐")))
        dialog.findViewById<View>(R.id.buyLayout).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        assertEquals("pending", PayRepository.instance.getOrderResult(server.lastOrderOf(me)!!).await().status)
        assertFalse(see.isSeeVip())

        PayTask.cashier = Predicate { server.markPaid(server.lastOrderOf(me)!!); true }
        dialog.findViewById<View>(R.id.buyLayout).performClick()
        waitUntil { see.isSeeVip() }
    }

    @Test
    fun sameCityBuy_showsPricesPerMonth_andAVerifiedUserReachesThePurchase() {
        val (server, me) = signIn("13806000006", verified = true)
        server.addProduct(12, 1201, "星友会3个月", 3, "60", "推荐", 0)
        val act = Robolectric.buildActivity(SameCityBuyAct::class.java).setup().get()

        // Polls until product_1_layout carries a tag, the sign that the first product has been
        // bound to it.
        waitUntil { act.findViewById<View>(R.id.product_1_layout).tag != null }
        val product = act.findViewById<View>(R.id.product_1_layout)
        // 60 for 3 months gives ¥20.00 per month, with two decimals.
        assertEquals("¥20.00/月", product.findViewById<TextView>(R.id.product_price_describe).text.toString())
        product.performClick()
        // The click opens the pay-way dialog; null keeps its preselected way.
        payWay(null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        assertEquals("pending", PayRepository.instance.getOrderResult(server.lastOrderOf(me)!!).await().status)
    }

    @Test
    fun matchmakerBuy_showsTheServices_andItsPurchaseStaysUnpaid() {
        val (server, me) = signIn("13806000007")
        server.addMatchProduct(301, "红娘服务1个月", 1, "998", null)
        server.addMatchProduct(303, "红娘服务3个月", 3, "2398", "推荐")
        val act = Robolectric.buildActivity(MVipBuyAct::class.java, MVipBuyAct.createIntent(app, 0)).setup().get()

        val pager = act.findViewById<ViewPager>(R.id.mvipBuyPager)
        // Both matchmaker products become pages; index 1, the second one added (303), is the one
        // selected at start.
        waitUntil { pager.adapter!!.count == 2 && pager.currentItem == 1 }
        act.findViewById<View>(R.id.mvipBuyButton).performClick()
        payWay(null)
        waitUntil { ShadowToast.getTextOfLatestToast() == "支付失败请重试" }
        assertEquals("pending", PayRepository.instance.getOrderResult(server.lastOrderOf(me)!!).await().status)
        // A matchmaker purchase left unpaid grants no membership either.
        assertNull(Backend.server.user(me).get("memberships"))
    }

    @Test
    fun bill_forAPaidOrder_checksTitleAndEmail_andForAnUnpaidOrderIsRefused() {
        val (server, me) = signIn("13806000008")
        // 96001 is paid and 96002 is not, and the bill form must accept only the paid one.
        server.addOrder(me, 96001)
        server.markPaid(96001)
        server.addOrder(me, 96002)
        val host = Robolectric.buildActivity(WalletHistoryAct::class.java).setup().get()

        val bill = openBill(host, 96001)
        // A blank title, then a malformed email, are each refused with their own toast before a
        // valid pair is accepted and the form closes.
        submit(bill, " ", "mo@example.cn", "发票抬头不能为空")
        submit(bill, "Weltelor Ltd", "not-an-address", "邮箱格式不正确")
        submit(bill, "Weltelor Ltd", "mo@mail-box.info", "提交成功，请在邮箱中查收")
        assertTrue(bill.isFinishing)
        // As MatchmakerOrderBinder reads it: 0, a bill already applied for
        assertEquals(0, ReceiptRepository.fetchStatus(ReceiptRepository.KIND_BILL, 96001).await().status)

        val unpaid = openBill(host, 96002)
        // The unpaid order is refused with a toast naming the order, and the form stays open.
        submit(unpaid, "Weltelor Ltd", "mo@example.cn", "order 96002 is not paid")
        assertFalse(unpaid.isFinishing)
    }

    @Test
    fun aRenewingOrdersContract_isPendingUntilPaid_andAOneOffOrderHasNone() {
        val (server, _) = signIn("13806000009")
        server.addProduct(3, 111, "连续包月", 1, "25", "推荐", 1)
        server.addProduct(3, 112, "1个月", 1, "30", null, 0)
        val renewing = PayRepository.instance.createOrder(OrderParam(111, 2)).await()
        // The contract of a renewing order reads pending until its order is paid, then signing.
        assertEquals("pending", PayRepository.instance.getContractResult(renewing.contractId).await().status)
        server.markPaid(renewing.orderId)
        assertEquals("signing", PayRepository.instance.getContractResult(renewing.contractId).await().status)
        // A product added with 0 as its last argument gets no contract: contractId is -1.
        assertEquals(-1L, PayRepository.instance.createOrder(OrderParam(112, 2)).await().contractId)
    }

    private fun openBill(host: WalletHistoryAct, orderNo: Long): GetBillActivity {
        // start() launches the bill screen from the host, and the intent it started is taken back
        // from the host's shadow to build the activity.
        GetBillActivity.start(host, orderNo, "¥68")
        return Robolectric.buildActivity(GetBillActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun submit(bill: GetBillActivity, title: String, email: String, toast: String) {
        // Runs 2 s of queued main-thread work before each fill-in, so the form is settled before
        // it is typed into.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        bill.findViewById<EditText>(R.id.headText).setText(title)
        bill.findViewById<EditText>(R.id.mailText).setText(email)
        bill.findViewById<View>(R.id.commitLayout).performClick()
        // Each expected toast differs from the one before, so this wait cannot be met by the
        // previous submission.
        waitUntil { ShadowToast.getTextOfLatestToast() == toast }
    }

    /** Logs in a user with a profile, then again as the returning user whose profile the app saves. */
    private fun signIn(phone: String, verified: Boolean = false): Pair<MoneyBackend, Long> {
        val server = Backend.connect()
        Backend.loginWithProfile(phone, User(info = Info(name = "Mo", gender = "male", age = 30),
            verifications = Verifications(identityVerified = verified)))
        // The second login returns the user id, and the pair hands back the money backend with
        // that id.
        return server.money() to Backend.login(phone)
    }

    /** Picks a way in the pay-way dialog (null: the one preselected) and confirms. */
    private fun payWay(index: Int?) {
        // The pay-way dialog is the latest dialog, an AlertDialog whose list holds the ways.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // performItemClick picks a row as a tap would; with null the list is left as the dialog
        // opened it.
        index?.let { dialog.listView.performItemClick(null, it, it.toLong()) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** WeChat on the phone, signed as the WeChat SDK checks. */
    private fun installWeChat() {
        // The signature is read as text from a test resource and trimmed before it becomes a
        // Signature.
        val cert = javaClass.getResourceAsStream("/wechat-cert.hex")!!.reader().readText().trim()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(cert))
        })
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /**
     * Unlike the helper in the other screen tests, this one does not skip hidden views, so text in
     * any subtree counts.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
