/*
 * Shows a purchase dialog for a paid privilege, combining a summary of the likes the user has
 * received, a product list loaded from PayRepository and a buy button whose label and icon follow
 * the chosen payment mode. Views are wired in init, which calls observeLikesAndProducts; that
 * starts the product fetch and the like observation. The buy button stays disabled until products
 * arrive. Tapping it starts payment for the selected product, while changePay opens a chooser that
 * rewrites payType and refreshes the button. A coupon update matching the selected product closes
 * the dialog.
 */
package com.weltelor.vip

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.collection.arrayMapOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.base.BaseDialog
import com.weltelor.x.db.user.profile.avatarUrl
import com.weltelor.x.db.user.profile.getGenderPronoun
import com.weltelor.x.db.user.profile.isSeeVipUser
import com.weltelor.x.db.user.profile.isSvipUser
import com.weltelor.x.db.user.profile.isVipUser
import com.weltelor.x.db.user.profile.nickname
import com.weltelor.x.like.data.ReceiveLikeRelationship
import com.weltelor.x.like.relationship.RelationshipRepository
import com.weltelor.x.payment.data.ProductsData
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DialogHelper
import com.weltelor.app.utils.DensityUtils.dpToPx
import com.weltelor.x.utils.image.combineLatest
import com.weltelor.x.utils.image.singleShot
import com.weltelor.app.utils.withBlurGaussian
import com.weltelor.x.web.WebAct
import com.garvolia.common.android.util2.TextHelper
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.buy_see_dialog.*
import org.json.JSONObject

class SeeDialog(val activity: BaseActivity,
                  val showType: Int,
                  val animated: Boolean = true) :BaseDialog(), View.OnClickListener {
    override fun getPageName(): String =
        "p_see_purchase_view"
    companion object {
        private const val TAG = "SeeDialog"

        /**
         * Payment modes passed to startPay and showPayWayDialog; payType holds one of these.
         */
        const val MODE_UNKNOWN = 0
        const val MODE_WEIXIN = 1
        const val MODE_ALIPAY = 2

        const val pageName = "p_see_purchase_view"
    }

    /**
     * Kept in fields so the dismiss listener can detach the same observer from the same combined
     * LiveData that observeLikesAndProducts attached it to.
     */
    private var likeObserver: Observer<Pair<Int?,List<ReceiveLikeRelationship>?>>? = null
    private var likeLiveData : LiveData<Pair<Int?,List<ReceiveLikeRelationship>?>>? = null
    /**
     * Starts as Alipay, so the first updateBuyButton call shows the Alipay label and icon.
     */
    private var payType = MODE_ALIPAY

    /**
     * Read once at construction, so showLikeState uses this snapshot, while updateBuyButton,
     * getPageExtras and onClick fetch the user again on every call.
     */
    private val currentUser = UserRepository.getCurrentUser()

    override fun createDialog(): AppCompatDialog {
        return AlertDialog.Builder(activity).create()
    }

    override fun getLayoutRes(): Int {
        return R.layout.buy_see_dialog
    }

    /**
     * Reports is_see_vip as the string "1" or "0" rather than a boolean.
     */
    override fun getPageExtras(): JSONObject {
        return JSONObject().apply {
            put("is_see_vip", if (UserRepository.getCurrentUser().isSeeVipUser()) "1" else "0")
        }
    }

    init {
        // Disabled until loadProducts binds products; if the fetch fails it stays disabled and no
        // purchase can start.
        buyLayout.isEnabled = false
        buyLayout.setOnClickListener(this)
        seeClose.setOnClickListener(this)
        changePay.setOnClickListener(this)
        observeLikesAndProducts()
        setTouchOutsideCancelable(false)
        setOnShowListener {
            seeAnimatorView.setVisibleToUser(animated)
        }
        // removeObserver detaches likeObserver, so like updates stop reaching this dialog's views
        // after it is dismissed.
        setOnDismissListener {
            seeAnimatorView.stop()
            likeLiveData?.observe(activity, likeObserver!!)
            likeLiveData?.removeObserver(likeObserver!!)
        }
        // Close the dialog once a coupon update concerns the selected product
        PayRepository.instance.observeCoupon().singleShot()
                .observe(object : LifecycleOwner {
                    // The anonymous owner borrows the activity's lifecycle, so the coupon observer
                    // ends with the activity rather than with the dialog.
                    override fun getLifecycle(): Lifecycle = activity.lifecycle
                }, Observer {
                    val product = productLayout.selectProduct
                    val productId = product?.id
                    val couponProductId = it.first
                    // Nothing happens when no product is selected, since productId is then null
                    // and the match fails.
                    if (productId != null && couponProductId == productId) {
                        if (dialog.isShowing) {
                            dismiss()
                        }
                    }
                })
        // The clickable span below covers indices 12 to 20, which are the last eight characters,
        // from the opening title bracket to the end; editing this text means recomputing both
        // indices.
        val text = "点击支付即代表阅读和同意《增值服务协议》"
        val spannableString = SpannableString(text)
        // Highlight the agreement title and make it open the agreement page
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                activity.startActivity(WebAct.serviceAgreementIntent(activity))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = activity.resources.getColor(R.color.text_color_yellow)
            }
        }, 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for the ClickableSpan to receive taps at all.
        agreement.movementMethod = LinkMovementMethod.getInstance()
        agreement.text = spannableString
    }

    private fun observeLikesAndProducts() {
        loadProducts()
        // Pairs the received-like count with the received-like list so showLikeState can read both
        // together; each source is wrapped by singleShot first.
        likeLiveData = combineLatest(
                        RelationshipRepository.getReceivedLikeCountLive().singleShot(),
                        RelationshipRepository.getReceivedLikesLive().singleShot(),
                        { count, likes -> Pair<Int?, List<ReceiveLikeRelationship>?>(count, likes) })
        likeObserver = Observer<Pair<Int?,List<ReceiveLikeRelationship>?>> {
            showLikeState(it)
        }
        likeLiveData?.observe(activity, likeObserver!!)
        updateBuyButton()
        // Only tracks the selected price index; it does not change payType or the button.
        productLayout.setOnSelectListener { _, index ->
                    EventTracker.sendModuleClick(pageName, "e_see_purchase_price_button", arrayMapOf("vip_purchase_price_button_term" to index))
                }

    }

    /**
     * Only showType 2 with a non-empty like list gets the personal banner; every other case falls
     * back to showLikeCount.
     */
    private fun showLikeState(pair: Pair<Int?,List<ReceiveLikeRelationship>?>) {
        // Show type 2 features the first liker when there is one
        if (showType == 2
                && !pair.second.isNullOrEmpty()) {
                // The first liker in the list is featured; if that entry has no otherUser, the
                // method returns and leaves the views unchanged.
                val userChatLike = pair.second?.get(0)?.otherUser ?: return
                val receiveCount = pair.first ?: 0
                // Because && binds tighter than ||, the banner appears for a count of 2 to 4 when
                // the user is VIP and for 2 to 49 when not. For example, a non-VIP user with 10
                // likes sees "still 9 people", while a VIP user with 10 falls through to the count
                // view.
                if (receiveCount == 1){
                    received_like_count.text = "立即和${userChatLike.nickname}配对聊天"
                    subText.text = "${currentUser.getGenderPronoun()}在等待你的回应，获取特权看看${currentUser.getGenderPronoun()}是谁"
                    seeAnimatorView.visibility = View.GONE
                    seeNewBanner.visibility = View.VISIBLE
                    XApp.imageLoader.load(seeDialogAvatar, userChatLike.avatarUrl()?.withBlurGaussian())
                } else if ((receiveCount > 1 && receiveCount < 5) && currentUser.isVipUser() ||
                        (receiveCount > 1 && receiveCount < 50 ) && !currentUser.isVipUser()) {
                    received_like_count.text = "立即和${userChatLike.nickname}配对聊天"
                    subText.text = "还有${receiveCount - 1}个人喜欢了你，获取特权看看${currentUser.getGenderPronoun()}们是谁"
                    seeAnimatorView.visibility = View.GONE
                    seeNewBanner.visibility = View.VISIBLE
                    XApp.imageLoader.load(seeDialogAvatar, userChatLike.avatarUrl()?.withBlurGaussian())
                } else {
                    // This branch also covers a count of 0 or null with a non-empty list, because
                    // the count then defaults to 0.
                    seeAnimatorView.visibility = View.VISIBLE
                    received_like_count.text = "${RelationshipRepository.formatLikeCount(receiveCount)}个人喜欢了你"
                    subText.text = "${currentUser.getGenderPronoun()}们在等待你的回应，可立即配对聊天"
                }
        } else {
            showLikeCount(pair.first ?: 0)
        }
    }

    private fun showLikeCount(count: Int) {
        seeAnimatorView.visibility = View.VISIBLE
        // For example, 4 likes shows the formatted count, while 3 or fewer shows the generic "see
        // everyone who liked you" text.
        if (count > 3) {
            received_like_count.text = "${RelationshipRepository.formatLikeCount(count)}个人喜欢了你"
            subText.text = TextHelper.getFormattedString(R.string.see_dialog_sub_text, currentUser.getGenderPronoun())
        } else {
            received_like_count.text = "查看所有喜欢你的人"
            subText.text = "你收到的所有喜欢，都可以立即配对聊天"
        }
    }

    private fun loadProducts() {
        // The subscription is added to the activity's disposables, so it is owned by the activity,
        // not the dialog.
        activity.addDisposable(PayRepository.instance.fetchProductsV3Type2().subscribe(Consumer<ProductsData> {
            productLayout.bindProducts(it)
            buyLayout.isEnabled = true
        }, Consumer<Throwable> {
            ToastUtil.showNetError()
        }))
    }

    private fun updateBuyButton() {
        val user = UserRepository.getCurrentUser()
        // Any mode other than Alipay, including MODE_UNKNOWN, gets the WeChat label and icon.
        if (payType == MODE_ALIPAY) {
            buyText.text = if (user.isSeeVipUser())
                activity.getString(R.string.see_text_continue_privilege_alipay)
            else
                activity.getString(R.string.see_text_get_privilege_alipay)
            val drawable = buyText.context.getDrawable(R.drawable.icon_zhifubao)!!
            // setCompoundDrawables draws nothing without bounds, so the icon is sized to 18dp
            // square first.
            drawable.setBounds(0, 0, dpToPx(18), dpToPx(18))
            buyText.setCompoundDrawables(drawable, null, null, null)
        } else {
            buyText.text = if (user.isSeeVipUser())
                activity.getString(R.string.see_text_continue_privilege_weixin)
            else
                activity.getString(R.string.see_text_get_privilege_weixin)
            val drawable = buyText.context.getDrawable(R.drawable.icon_weixin)!!
            drawable.setBounds(0, 0, dpToPx(18), dpToPx(18))
            buyText.setCompoundDrawables(drawable, null, null, null)
        }

    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.buyLayout -> {
                // SVIP users only get a toast; neither payment nor the tracking event below runs.
                if (UserRepository.getCurrentUser().isSvipUser()) {
                    val text = TextHelper.getString2(R.string.svip_buy_vip_toast_text)
                    ToastUtil.showLongToast(text)
                    return
                }
                // With no product selected, payment is skipped, but the click is still tracked
                // below.
                val product = productLayout.selectProduct
                product?.let {
                    PayRepository.instance.startPay(payType, it, activity)
                }
                // Maps payType to the tracked value: Alipay (2) becomes "1" and WeChat (1) becomes
                // "0"; MODE_UNKNOWN sends no event.
                when(payType) {
                    2 -> {
                        EventTracker.sendModuleClick(pageName, "e_see_purchase_button", hashMapOf("pay_type" to "1"))
                    }
                    1 -> {
                        EventTracker.sendModuleClick(pageName, "e_see_purchase_button", hashMapOf("pay_type" to "0"))
                    }
                }
            }
            R.id.seeClose -> dismiss()
            R.id.changePay -> {
                // The chooser gets the current mode and returns the new one, which is stored
                // before the button is redrawn.
                DialogHelper.showPayWayDialog(activity, payType) {
                    payType = it
                    updateBuyButton()
                }
            }
        }

    }

}
