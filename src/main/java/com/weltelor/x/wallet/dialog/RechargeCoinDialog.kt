/*
 * Shows a bottom dialog for buying coins. It displays the needed coin count, the live balance, and
 * a product list fetched from PayRepository. Construction wires the views, observes the pay-result
 * and balance LiveData with act as lifecycle owner, and starts the product fetch; dismissal
 * removes both observers and disposes the fetch. Buying opens a pay-way chooser and then starts
 * payment. A pay result matching the selected product closes the dialog, refreshes the balance
 * and, if a note model was given, opens a LeaveNoteDialog.
 */
package com.weltelor.x.wallet.dialog

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.notification.leavenote.LeaveNoteDialog
import com.weltelor.x.payment.data.CouponInfo
import com.weltelor.x.payment.repository.PayRepository
import com.weltelor.x.statistics.EventTracker
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.DialogHelper
import com.weltelor.x.utils.image.singleShot
import com.weltelor.x.wallet.repository.WalletRepository
import com.weltelor.x.web.WebAct
import io.reactivex.disposables.Disposable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.recharge_coin_dialog.*
import kotlinx.android.synthetic.main.recharge_coin_dialog.view.*
import app.ui.viewutil.ViewUtils

class RechargeCoinDialog(
    val act: BaseActivity,
    private val coinCount: Long,
    private val notice: LeaveNoteDialog.NoteModel? = null
) : LayoutContainer {

    private val dialogView = LayoutInflater.from(act).inflate(R.layout.recharge_coin_dialog, null)
    private val dialog = AlertDialog.Builder(act, R.style.FullScreen_BottomDialogStyle).setView(dialogView).create()
    /**
     * Passed to the pay-way chooser as the preselected code; the chooser's callback overwrites it,
     * so a later tap reopens with the last chosen code.
     */
    private var selectedIndex = 2

    private val paySuccessLazy = lazy {
        PayRepository.instance.observeCoupon().singleShot()
    }

    private val paySuccessLD by paySuccessLazy

    private val diamondChangeLazy = lazy {
        WalletRepository.getBalanceLiveData()
    }

    private val diamondChange by diamondChangeLazy

    private var paySuccessObserver: Observer<Pair<Int, CouponInfo?>>? = null

    private var diamondChangeObserver: Observer<Long>? = null

    private var productsDisposable: Disposable? = null

    init {

        // Back and outside taps are disabled, and dialog is private, so only dismissAndNotify
        // closes it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.setOnShowListener {
        }
        // Both observers are bound to act's lifecycle, so without removal they would stay
        // registered after dismissal until the activity is destroyed.
        dialog.setOnDismissListener {
            paySuccessObserver?.let { paySuccessLD.removeObserver(it) }
            diamondChangeObserver?.let { diamondChange.removeObserver(it) }

            productsDisposable?.dispose()
        }

        // These run after the property initializers, so dialogView already exists when the
        // synthetic view accessors below resolve through containerView.
        initViews()
        observeLiveData()
        loadProducts()
    }

    /**
     * Synthetic accessors such as confirmBtn and walletProduct look up their views inside this
     * container.
     */
    override val containerView: View?
        get() = dialogView

    fun show() {
        dialog.show()
    }

    /**
     * Shared by the close button and a matching payment result; the LeaveNoteDialog opens for the
     * note's otherUser only after this dialog is dismissed.
     */
    private fun dismissAndNotify() {
        dialog.dismiss()
        notice?.let {
            LeaveNoteDialog(act, it.otherUser).show()
        }
    }

    /**
     * Does nothing while no product is selected, for example before loadProducts delivers; the
     * click event is sent as soon as the chooser opens, whether or not payment starts.
     */
    private fun onBuyClick() {
        val product = walletProduct.selectProduct
        if (product != null) {
            DialogHelper.showPayWayDialog(act, selectedIndex, false) { code ->
                selectedIndex = code
                PayRepository.instance.startPay(selectedIndex, product, act)
            }
            EventTracker.sendModuleClick("p_send_message", "e_coin_purchase_button", mapOf("purchase_coin_option" to walletProduct.selectProductIndex))
        }
    }

    private fun initViews() {
        dialogView.recharge_coin_dialog_dis.text = coinCount.toString()
        closeButton.setOnClickListener {
            dismissAndNotify()
        }
        ViewUtils.setThrottledClickListener(confirmBtn, rx.functions.Action1<View> { onBuyClick() })

        val span = SpannableString("点击支付即代表阅读和同意《增值服务协议》")
        // Characters 12 up to 20 (end exclusive) become a link to the agreement page, drawn in
        // text_color_yellow; editing the text means moving these offsets too.
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                act.startActivity(WebAct.agreementIntent(act))
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = act.resources.getColor(R.color.text_color_yellow)
            }

        }, 12, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpan never receives taps.
        agreement.movementMethod = LinkMovementMethod.getInstance()
        agreement.text = span
    }

    private fun observeLiveData() {
        paySuccessObserver = Observer { p ->
            val index = p.first


            val product = walletProduct.selectProduct
            // Results for other product ids, or results arriving after dismissal, are ignored;
            // refreshBalance then posts the new balance through balanceLiveData.
            if (product != null && index == product.id && dialog.isShowing) {
                dismissAndNotify()
                WalletRepository.refreshBalance()
            }
        }
        paySuccessLD.observe(act, paySuccessObserver!!)

        diamondChangeObserver = Observer {
            // Writes into the balance label; a value already held by the LiveData arrives once act
            // is active.
            dialogView.recharge_coin_dialog_left.text = it.toString()
        }
        diamondChange.observe(act, diamondChangeObserver!!)
    }

    private fun loadProducts() {
        // confirmBtn is enabled only here, once a non-null normalProducts list arrives; a null
        // list leaves the button as it was, and a failure shows a network-error toast.
        productsDisposable = PayRepository.instance.fetchProductsType14()
            .subscribe({ p ->
                p.normalProducts?.let {
                    walletProduct.updateProducts(it)
                    confirmBtn.isEnabled = true
                }
            }, { handleError(it) })
    }

    private fun handleError(it: Throwable) {
        ToastUtil.showNetError()
    }

}
