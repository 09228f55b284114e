/*
 * Runs the wallet screen, which shows a coin balance, a product picker with a pay button, and a
 * two-column grid of function cards. onCreate wires the views, then observes the wallet balance
 * LiveData and the view model's likeCount, then asks WalletRepository for a fresh balance, so the
 * screen fills in as those sources emit. Products arrive through an Rx subscription, and the pay
 * button is enabled only once a product list comes back. A purchase goes through a pay-way dialog
 * and PayRepository. When it finishes, the products are reloaded and the balance is fetched again,
 * and the new balance reaches the screen through the same observer.
 */
package com.weltelor.x.wallet.act.buy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.weltelor.app.abtest.ExperimentFlags
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.dpToPx
import com.weltelor.like.ui.LikeFragment
import com.weltelor.like.ui.SeeAct
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.main.MainAct
import com.weltelor.x.main.MainFragmentFactory.MainTab
import com.weltelor.x.mediapicker.gallery.view.GridSpacingItemDecoration
import com.weltelor.x.message.ui.MatchExpiredConversationAct
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.payment.data.ProductsData
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.wallet.act.history.WalletHistoryAct
import com.weltelor.x.wallet.dialog.InviteDialog
import com.weltelor.x.wallet.repository.WalletRepository
import com.weltelor.x.web.WebAct

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_wallet.*

import me.drakeet.multitype.MultiTypeAdapter

class WalletAct : BaseActivity() {

    private lateinit var viewModel: BuyViewModel
    /**
     * This is replaced by a new adapter every time buildFuncList runs, so it only ever holds the
     * grid's current adapter.
     */
    private var adapter: MultiTypeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        // This must run first. It sets the lateinit viewModel, which observeBalanceAndLikes reads;
        // calling that earlier would throw UninitializedPropertyAccessException.
        this.initViewModel()

        initViews()

        observeBalanceAndLikes()

        refreshBalance()

    }

    private fun initViewModel() {
        viewModel = this.getViewModel(BuyViewModel::class.java)
    }

    private fun initViews() {
        // The icon spins once around its vertical axis, taking 1000 ms after a 1000 ms delay.
        activity_wallet_icon.animate().rotationY(360F).setDuration(1000).setStartDelay(1000).start()
        activity_wallet_get_free_btn.setOnClickListener {
            //点击邀请
            EventTracker.sendModuleClick(pageId(),"e_my_wallet_invite_button")
            InviteDialog(this, null, pageId()).show()
        }
        getWalletBtn.setOnClickListener(
                PurchaseClickListener(
                       this
                )
        )
        activity_wallet_back.setOnClickListener { finish() }

        // The pay button becomes usable only after this fetch returns a non-null product list.
        loadProducts()
        wallet_act_history.setOnClickListener {
            EventTracker.sendModuleClick(pageId(),"e_my_wallet_account_button")
            startActivity(WalletHistoryAct.intentFor(this))
        }

        val agreementText = SpannableString("点击支付即代表阅读和同意《增值服务协议》")
        agreementText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(WebAct.intentFor(this@WalletAct))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.text_color_yellow)
            }
        }, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // the agreement link would do nothing.
        agreement.movementMethod = LinkMovementMethod.getInstance()
        agreement.text = agreementText

    }

    /**
     * This rebuilds the whole function grid each time likeCount emits. likeCount is that count, and
     * the see-card item appears only when it is above zero and the experiment is on.
     */
    private fun buildFuncList(likeCount:Int){
        // The layout manager and adapter are rebuilt on every likeCount emission. They are cheap
        // to replace, so no reuse is attempted.
        factionList.layoutManager = GridLayoutManager(this, 2)
        // The decoration is added only once because this method reruns on each emission. Adding it
        // again would stack the spacing.
        if (factionList.itemDecorationCount == 0) {
            factionList.addItemDecoration(GridSpacingItemDecoration(2, 8.dpToPx(), false))
        }
        adapter = MultiTypeAdapter().apply {
            register(FactionItemData::class.java, WalletFactionAdapter())
        }
        factionList.adapter = adapter

        var list = mutableListOf<FactionItemData>(
            FactionItemData(
                name = "送花",
                description = "送${UserUtils.peerPronoun(UserRepository.currentUser)}小红花，${UserUtils.peerPronoun(UserRepository.currentUser)}将收到你的消息",
                iconRes = R.drawable.wallet_func_flower_icon,
                bgRes = R.drawable.wallet_func_1_bg
            ){
                EventTracker.sendModuleClick(pageId(),"e_my_wallet_send_message_button")
                viewModel.refresh()
            }
        )
        // The view event fires on every rebuild that shows the see card, not only the first time.
        if (likeCount>0 && ConfigRepository.getInstance().isSeeCoinExperimentEnabled()){
            EventTracker.sendModuleView(pageId(),"e_my_wallet_see_card_button")
            list.add(
                FactionItemData(
                    name = "按次查看谁喜欢我",
                    description = "立即与${UserUtils.peerPronoun(UserRepository.currentUser)}配对聊天",
                    iconRes = R.drawable.two_hearts_red_image,
                    bgRes = R.drawable.wallet_func_1_bg){
                    // The isNotificationOpen2 flag decides between opening SeeAct directly and
                    // switching MainAct to the LIKE tab.
                    if(ConfigRepository.getInstance().isNotificationOpen2){
                        SeeAct.start(this)
                    }else{
                        MainAct.startPage(this, MainTab.LIKE)
                        LikeFragment.postSelection(0,false)
                    }
                    EventTracker.sendModuleClick(pageId(),"e_my_wallet_see_card_button")
                }
            )
        }
        //如果打开了对话过期的新功能
        if(ExperimentFlags.isMatchExpiredExperiment2()){
            list.add(
                FactionItemData(
                    name = "重启过期对话",
                    description = "重启未及时回应的对话",
                    iconRes = R.drawable.restart_expired_icon,
                    bgRes = R.drawable.rect_rounded_green_2){
                    MatchExpiredConversationAct.start(this)
                    EventTracker.sendModuleClick(pageId(),"e_my_wallet_rechat_button")
                }
            )
            EventTracker.sendModuleView(pageId(),"e_my_wallet_rechat_button")
        }
        //按钮排版需成双
        if (list.size%2 == 1){
            list.add(
                FactionItemData(
                    name = "即将上线",
                    description = "更多功能，敬请期待",
                    iconRes = R.drawable.wallet_func_2_icon,
                    bgRes = R.drawable.wallet_func_2_bg
                ){}
            )
        }
        // The items list is swapped first and then fully redrawn, since the list is built from
        // scratch every time.
        adapter?.items = list
        adapter?.notifyDataSetChanged()
    }

    private class PurchaseClickListener(private val walletAct: WalletAct) : View.OnClickListener {
        override fun onClick(v: View?) {
            // This is only the starting type handed to the pay-way dialog. The dialog callback
            // overwrites it with the type the user picks.
            var payType = 2//支付用
            val selectProduct = walletAct.activity_wallet_product_view.selectProduct
            // With no product selected, the click does nothing and sends no event.
            if (selectProduct != null) {
                EventTracker.sendModuleClick(walletAct.pageId(),"e_coin_purchase_button",
                    mapOf(Pair("purchase_coin_option",walletAct.activity_wallet_product_view.selectProductIndex)))
                DialogHelper.showPayWayDialog(walletAct, payType, false) { type ->
                    payType = type
                    // After payment finishes, the product list is refetched and the balance
                    // refresh is triggered. The new balance reaches the screen through the
                    // LiveData observer, not here.
                    PayRepository.instance.startPay(payType, selectProduct, walletAct) {
                        walletAct.loadProducts()
                        //刷新余额
                        WalletRepository.instance.refreshBalance()
                    }
                }
            }
        }
    }

    private fun loadProducts() {
        // The subscription is passed to addDisposable rather than being kept in this class.
        addDisposable(
            PayRepository.instance.fetchProductsType14()
                .subscribe(
                    Consumer<ProductsData> {
                        val normalProducts = it.normalProducts

                        // A response with null normalProducts leaves both the product view and the
                        // button unchanged.
                        if (normalProducts != null) {
                            activity_wallet_product_view.updateProducts(normalProducts)
                            getWalletBtn.isEnabled = true
                        }

                    }, ErrorConsumer
                )
        )

    }

    override fun pageId(): String {
        return "p_my_wallet"
    }


    /**
     * A single shared object handles errors, and every failed product fetch shows the same
     * network-error toast.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showNetError()
        }
    }


    private fun observeBalanceAndLikes() {
        WalletRepository.getBalanceLiveData().observe(this) {
            // The balance is shown as the raw toString of each emitted value, with no formatting.
            activity_wallet_balance.text = it.toString()
        }

        // Each likeCount value rebuilds the whole function grid, which is why buildFuncList guards
        // against adding the decoration twice.
        viewModel.likeCount.observe(this){
            buildFuncList(it)
        }

    }

    private fun refreshBalance() {

        // This only triggers the fetch. The value reaches the screen through balanceLiveData,
        // which is observed in observeBalanceAndLikes.
        WalletRepository.instance.refreshBalance()

    }

    companion object {
        /**
         * No extras are put on the intent, so the screen needs no arguments from the caller.
         */
        fun intentFor(context: Context): Intent {
            return Intent(context, WalletAct::class.java)
        }
    }
}
