/*
 * Shows a VIP purchase dialog with four parts: a carousel of feature banners, a product list
 * loaded from the payment repository, a payment-method switch and a buy button. The init block
 * wires the click listeners and calls initViews, which starts the product subscription, sets the
 * button label and builds the banners. It also observes the coupon stream, which reports
 * completion and closes the dialog when the emitted id matches the selected product. While the
 * user drags or settles a page, the page transformer blends the background colour between banners.
 * Dismissing the dialog ends page tracking, stops the banners and disposes both subscriptions;
 * callers open it with show or showDialog.
 */
package com.weltelor.vip

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.displayName
import com.weltelor.x.db.user.profile.hasVipRecord
import com.weltelor.x.db.user.profile.isSvip
import com.weltelor.x.db.user.profile.isVip
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.x.ui.ToastUtil.showNetError
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.singleShot
import com.weltelor.vip.BannerAdapter.BannerData
import com.weltelor.x.vip.animatorView.AnimatorFilterView
import com.weltelor.x.vip.animatorView.HeightLookView
import com.weltelor.x.vip.animatorView.MessageReadAnimatorView
import com.weltelor.x.vip.animatorView.RecommendAnimatorView
import com.weltelor.x.vip.animatorView.VipLabelView
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.util2.getString
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.buy_vip_dialog.*
import org.json.JSONObject

/**
 * startIndex must be 0 to 4, because setupBanners reads banners[startIndex] from a five-item list;
 * buyFrom only feeds tracking events; function runs once the matching coupon emission arrives.
 */
class VipPurchaseDialog(
    private val activity: BaseActivity,
    private val startIndex: Int = 0,
    private val buyFrom: Int = TYPE_SIX,
    val recommendType: Int = 0,
    private val user: User? = null,
    private val isLoop: Boolean = true,
    private val cancelable: Boolean = true,
    private val function: (() -> Unit)? = null
) : View.OnClickListener, LayoutContainer {

    /**
     * Inflated without a parent; containerView returns this view, so every synthetic view
     * reference in the class resolves against it.
     */
    private val dialogView: View = LayoutInflater.from(activity).inflate(R.layout.buy_vip_dialog, null)
    // 默认支付宝支付
    private var payType = 2
    // banner 播放顺序颜色
    private val colors = ColorCycle()
    /**
     * Shared by setupBanners and the dismiss listener, which calls stopAllBanners on it.
     */
    private val pagerAdapter = BannerAdapter()
    // 自动滚动计时器
    private var autoScrollDisposable: Disposable? = null
    // 商品数据订阅
    private var productsDisposable: Disposable? = null

    /**
     * Built as a property initializer, so it runs after dialogView is inflated; the dismiss
     * listener reaches the disposables with ?. because they may still be null.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(activity).setView(dialogView).create().apply {
        // A touch outside the dialog never closes it, whatever cancelable is.
        setCanceledOnTouchOutside(false)
        // A dialog made not cancelable ignores back too; only its own controls close it.
        setCancelable(cancelable)
        window?.setBackgroundDrawableResource(R.color.transparent)
        // 页面展现事件
        val pageName = PAGE_NAME
        val pageHelper = EventTracker.createPageHelper(pageName, PAGE_TAG)
        // buyFrom is attached to the page's tracking extras, so every page event carries the entry
        // source.
        pageHelper.pageExtras = JSONObject().apply {
            put("vip_purchase_view_from", buyFrom)
        }
        // Runs on each show, so a dialog shown twice starts page tracking twice.
        setOnShowListener {
            EventTracker.startPage(pageHelper)
            EventTracker.sendModuleView(pageName, "e_vip_purchase_view")
        }
        // 页面消失事件
        setOnDismissListener {
            // Ends tracking before stopping the banners and cancelling the auto-scroll timer and
            // the product subscription.
            EventTracker.endPage(pageHelper)
            pagerAdapter.stopAllBanners()
            autoScrollDisposable?.dispose()
            productsDisposable?.dispose()
        }
    }

    /**
     * Observes products first so the buy button can become enabled; the label uses the "continue"
     * text for current VIPs and the "get" text otherwise.
     */
    private fun initViews() {
        observeProducts()
        val user = UserRepository.getCurrentUser()
        if (user.isVip()) {
            btn_to_buy.text = activity.getString(R.string.text_continue_vip_aplipay)
        } else {
            btn_to_buy.text = activity.getString(R.string.text_get_vip_alipay)
        }
        setupBanners(user.hasVipRecord())
        colors.promoteColor(startIndex)
        background_view.setBackgroundColor(colors.colorAt(0))
    }

    /**
     * The buy button stays disabled, as set in init, until the first product list arrives; on
     * error a network toast appears and the button stays disabled.
     */
    private fun observeProducts() {
        //item data
        productsDisposable = PayRepository.instance.fetchProductsType1().subscribe({ data ->
            productLayout.bindProducts(data)
            buyLayout.isEnabled = true
        }, { showNetError() })
    }

    /**
     * Builds five banners in a fixed order, then moves banner startIndex to the front. For
     * example, with startIndex 3 the order becomes HeightLook, Recommend, Filter, Label,
     * MessageRead.
     */
    private fun setupBanners(hasVipRecord: Boolean) {
        val banners = ArrayList<BannerData>()
        // recommendType 1 uses the user's display name only when user is set; recommendType 1 with
        // no user falls through to the base-limit text.
        val bannerText1 =
            if (recommendType == 1 && user != null) {
                activity.getString(R.string.vip_banner_text_1_like, user.displayName())
            } else if (recommendType == 2) {
                activity.getString(R.string.vip_banner_text_1_dislike)
            } else {
                activity.getString(R.string.vip_banner_text_1_infinte,
                    ConfigRepository.getInstance().getBaseLimitCards())
            }
        // Any non-zero recommendType gets the "today's recommendations used up" title, even when
        // the text came from the else branch.
        val bannerTitle1 = if (recommendType == 0) {
            "无限推荐"
        } else {
            "今日推荐已看完"
        }
        viewPager.context.also {
            val banner = RecommendAnimatorView(it)
            banners += BannerData(banner, bannerText1, bannerTitle1)
        }
        viewPager.context.also {
            val banner = AnimatorFilterView(it)
            val title = activity.getString(R.string.vip_banner_text_4)
            banners += BannerData(banner, title, "筛选想看的人")
        }
        viewPager.context.also {
            val banner = VipLabelView(it)
            val title = activity.getString(R.string.vip_banner_text_2)
            banners += BannerData(banner, title, "尊贵VIP标识")
        }
        viewPager.context.also {
            val banner = HeightLookView(it)
            val title = "突出显示你的消息，第一时间得到回复"
            banners += BannerData(banner, title, "消息突出显示")
        }
        viewPager.context.also {
            val banner = MessageReadAnimatorView(it)
            val title = "你的消息没被看到？还是已读不回"
            banners += BannerData(banner, title, "查看消息是否已读")
        }
        // After this reordering, slot 0 holds the banner the caller asked to show first.
        val bannerData = banners[startIndex]
        banners.removeAt(startIndex)
        banners.add(0, bannerData)
        viewPager.adapter = pagerAdapter
        viewPager.offscreenPageLimit = 3
        indicator.bindViewPager(viewPager, 0)
        pagerAdapter.setBanners(banners, isLoop)
        // 滑动时背景色渐变
        viewPager.setPageTransformer { page, f ->
            if (page.tag != viewPager.currentItem
                || viewPager.scrollState != ViewPager2.SCROLL_STATE_DRAGGING
            ) {
                if (viewPager.scrollState == ViewPager2.SCROLL_STATE_SETTLING && !isAnimating) {
                    isAnimating = true
                    // The cast holds because initViews and the blending branches always set a
                    // plain colour background.
                    val currColor = (background_view.background as ColorDrawable).color
                    val nextColor = colors.colorAt(viewPager.currentItem)
                    val animator = ObjectAnimator.ofInt(background_view, "backgroundColor", currColor, nextColor)
                    animator.duration = 150
                    animator.setEvaluator(ArgbEvaluator())
                    animator.start()
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {}
                        override fun onAnimationEnd(animation: Animator?) {
                            isAnimating = false
                        }

                        override fun onAnimationStart(animation: Animator?) {}
                        override fun onAnimationCancel(animation: Animator?) {
                            isAnimating = false
                        }
                    })
                }
                return@setPageTransformer
            }
            // A negative offset means dragging toward the next page. For example, f = -0.25 gives
            // the fraction 0.5, halfway from the current colour to the next; from f = -0.5 on,
            // updates stop and the settle animation finishes the change.
            if (f < 0 && -2 * f < 1) {
                val argb = ArgbEvaluator()
                val color1 = colors.colorAt(viewPager.currentItem)
                val color2 = colors.nextColor(viewPager.currentItem)
                val value = argb.evaluate(-2 * f, color1, color2) as Int
                background_view.setBackgroundColor(value)
                return@setPageTransformer
            }
            // The mirrored case moves toward the previous page's colour; for example, f = 0.1
            // gives the fraction 0.2.
            if (f > 0 && 2 * f < 1) {
                val argb = ArgbEvaluator()
                val color1 = colors.colorAt(viewPager.currentItem)
                val color2 = colors.previousColor(viewPager.currentItem)
                val value = argb.evaluate(2 * f, color1, color2) as Int
                background_view.setBackgroundColor(value)
                return@setPageTransformer
            }
        }
        // Every selection is tracked with its position; returning to position 0 restarts the first
        // banner's animation.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                EventTracker.sendModuleView(PAGE_NAME, "e_vip_purchase_banner_view", hashMapOf("vip_purchase_banner_term" to position) as Map<String, Any?>?)
                if (position == 0) {
                    pagerAdapter.startFirstBanner()
                }
            }
        })
        viewPager.setCurrentItem(0, false)
        // After 8 seconds, moves one page forward, but only if the pager is idle and not on the
        // last item; the disposable is kept so dismiss can cancel it.
        autoScrollDisposable = RxUtils.runAfterDelay(8000L, Action {
            val currentItem = viewPager.currentItem
            if (currentItem < pagerAdapter.itemCount - 1 && viewPager.scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                // setCurrentItem is wrapped in runNow and its disposable is handed to the
                // activity.
                activity.addDisposable(RxUtils.runNow { viewPager.setCurrentItem(currentItem + 1) })
            }
        })
    }

    /**
     * Declared above the init block, so it is already false when initViews installs the
     * transformer that reads it.
     */
    private var isAnimating = false

    override val containerView: View?
        get() = dialogView

    fun show() {
        dialog.show()
    }

    fun showDialog() = show()

    /**
     * v!! means a null view throws instead of being ignored.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.buyLayout -> {
                // SVIP users only see a toast; no payment or click event follows.
                if (UserRepository.getCurrentUser().isSvip()) {
                    ToastUtil.showLongToast(getString(R.string.svip_buy_vip_toast_text))
                } else {
                    val product = productLayout.getSelectProduct()
                    // With no selected product no payment starts, but the click event below is
                    // still sent.
                    if (product != null) {
                        PayRepository.instance.startPay(payType, product, activity)
                    }
                    when (payType) {
                        2 -> {
                            EventTracker.sendModuleClick(PAGE_NAME, "e_vip_purchase_button", hashMapOf("pay_type" to "1", "buy_vip_from" to buyFrom))
                        }
                        1 -> {
                            EventTracker.sendModuleClick(PAGE_NAME, "e_vip_purchase_button", hashMapOf("pay_type" to "0", "buy_vip_from" to buyFrom))
                        }
                    }
                }
            }
            R.id.close -> {
                dialog.dismiss()
            }
            R.id.change_pay -> {
                // The callback receives the chosen pay type and redraws the label and icon to
                // match it.
                DialogHelper.showPayWayDialog(activity, payType) {
                    payType = it
                    val me = UserRepository.getCurrentUser()
                    if (payType == 2) {
                        if (me.isVip()) {
                            btn_to_buy.text = activity.getString(R.string.text_continue_vip_aplipay)
                        } else {
                            btn_to_buy.text = activity.getString(R.string.text_get_vip_alipay)
                        }
                        btn_to_buy.context.getDrawable(R.drawable.icon_zhifubao)!!.apply {
                            // setCompoundDrawables draws with the drawable's existing bounds, so
                            // they are set to 18dp square first.
                            setBounds(0, 0, dpToPx(18), dpToPx(18))
                            btn_to_buy.setCompoundDrawables(this, null, null, null)
                        }
                    } else {
                        if (me.isVip()) {
                            btn_to_buy.text = activity.getString(R.string.text_continue_vip_wxpay)
                        } else {
                            btn_to_buy.text = activity.getString(R.string.text_get_vip_wxpay)
                        }
                        btn_to_buy.context.getDrawable(R.drawable.icon_weixin)!!.apply {
                            setBounds(0, 0, dpToPx(18), dpToPx(18))
                            btn_to_buy.setCompoundDrawables(this, null, null, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after every property initializer above it, so dialogView, dialog and pagerAdapter
     * already exist.
     */
    init {
        buyLayout.isEnabled = false
        buyLayout.setOnClickListener(this)
        close.setOnClickListener(this)
        change_pay.setOnClickListener(this)
        initViews()
        // The observer follows the activity's lifecycle, not the dialog's.
        PayRepository.instance.observeCoupon().singleShot()
            .observe(LifecycleOwner { activity.lifecycle }, Observer { pair ->
                val product = productLayout.getSelectProduct()
                val productId = product?.id
                // Counts as complete only if the id matches the current selection and the dialog
                // is still showing; this stops late emissions from firing function again.
                if (productId != null && pair.first == productId && dialog.isShowing) {
                    EventTracker.sendUserBehaviorComplement(PAGE_NAME, "e_buy_vip_complete", hashMapOf("buy_vip_from" to buyFrom) as Map<String, Any?>)
                    function?.invoke()
                    dialog.dismiss()
                }
            })
        // Offsets 12 to 20 cover the bracketed agreement title, the last eight characters of this
        // 20-character text.
        val spannable = SpannableString("点击支付即代表阅读和同意《增值服务协议》").apply {
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    activity.startActivity(WebAct.vipAgreementIntent(activity))
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = activity.resources.getColor(R.color.text_color_yellow)
                }
            }, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        agreement.movementMethod = LinkMovementMethod.getInstance()
        agreement.text = spannable

    }

    /**
     * TYPE_SIX is the default buyFrom; the ALT constants repeat the values 0 to 2.
     */
    companion object {
        const val TYPE_ZERO = 0
        const val TYPE_ONE = 1
        const val TYPE_TWO = 2
        const val TYPE_ZERO_ALT = 0
        const val TYPE_ONE_ALT = 1
        const val TYPE_TWO_ALT = 2
        const val TYPE_THREE = 3
        const val TYPE_FOUR = 4
        const val TYPE_FIVE = 5
        const val TYPE_SIX = 6
        /**
         * Every tracking event in the class is sent under this page name.
         */
        const val PAGE_NAME = "p_vip_purchase_view"
        private const val PAGE_TAG = "VipDialog"
    }
}
