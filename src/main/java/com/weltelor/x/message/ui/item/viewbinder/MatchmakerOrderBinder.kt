/*
 * Renders a paid-order receipt card from a message's payReceipt and handles its two buttons. bind
 * fills the text fields, avatar and payment date, and wires the receipt and bill buttons to
 * requestReceipt and requestBill. Both look up the order's status through
 * ReceiptRepository.fetchStatus and stop with a toast on status 0 or 2. Otherwise the receipt path
 * submits a ReceiptBody and the bill path opens GetBillActivity. Each subscription is handed to
 * the hosting MessagesAct, so the item's context has to be that activity.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.x.app.XApp
import com.weltelor.vip.GetBillActivity
import com.weltelor.app.R
import com.weltelor.x.message.api.ReceiptBody
import com.weltelor.x.message.api.ReceiptStatus
import com.weltelor.x.message.data.Message
import com.weltelor.x.message.repository.ReceiptRepository
import com.weltelor.x.message.ui.MessagesAct
import com.weltelor.x.network.error.ErrorHandler2
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.util2.DateFormatter
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder
import widget.VDraweeView
import widget.viewutil.setThrottledClickListener

class MatchmakerOrderBinder : ItemViewBinder<Message,MatchmakerOrderBinder.OrderHolder>() {


    override fun onBindViewHolder(holder: OrderHolder, item: Message) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): OrderHolder {
        val order = inflater.inflate(R.layout.item_messages_matchmaker_order, parent, false)
        return OrderHolder(order)
    }

    class OrderHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        override val containerView: View?
            get() = itemView

        private val activity: MessagesAct
            get() = itemView.context as MessagesAct

        fun bind(message: Message) {

            val receipt = message.payReceipt

            itemView.findViewById<TextView>(R.id.nickName).text = receipt?.nickName
            itemView.findViewById<TextView>(R.id.realName).text = receipt?.realName
            // The user id comes from the signed-in user, not from the receipt, and is null when
            // there is none.
            itemView.findViewById<TextView>(R.id.userId).text = UserRepository.getCurrentUser()?.id?.toString()
            itemView.findViewById<TextView>(R.id.payId).text = receipt?.payId
            itemView.findViewById<TextView>(R.id.paymentAmount).text = receipt?.price

            receipt?.payDate?.let {
                // payDate is divided by 1000 twice before formatting, so 1,500,000,000,000,000
                // reaches formatObject as 1,500,000,000; when payDate is null the date text is
                // left untouched.
                itemView.findViewById<TextView>(R.id.paymentDate).text = DateFormatter.formatObject(it / 1000 / 1000, "yyyy年M月d日 HH:mm")
            }

            itemView.findViewById<TextView>(R.id.productName).text = receipt?.productName

            XApp.imageLoader.load(itemView.findViewById<VDraweeView>(R.id.imageMe), receipt?.avatar?.url)

            // The click reads receipt again with !!, so payReceipt must be non-null when the
            // button is tapped; the bill button also needs a non-null price.
            itemView.findViewById<TextView>(R.id.getReceipt).setThrottledClickListener { requestReceipt(receipt!!.orderId) }

            itemView.findViewById<TextView>(R.id.getBill).setThrottledClickListener { requestBill(receipt!!.orderId, receipt.price!!) }
        }

        private fun requestReceipt(orderId: Long) {
            // Status 0 (already requested) and 2 (order refunded) short-circuit with a toast and a
            // blank ReceiptStatus; any other status submits a new receipt request, whose response
            // reaches the subscriber below.
            val disposable = ReceiptRepository.fetchStatus("receipt", orderId)
                    .flatMap { receiptStatus ->
                        if (receiptStatus.status == 0) {
                            ToastUtil.showLongToast("已申请过收据，请联系红娘获取")
                            Observable.just(ReceiptStatus())
                        } else if (receiptStatus.status == 2) {
                            ToastUtil.showLongToast("订单已申请退款，无法申请收据")
                            Observable.just(ReceiptStatus())
                        } else {
                            ReceiptRepository.submitReceipt(ReceiptBody(orderId))
                        }
                    }
                    .subscribe(
                            { receiptStatus ->
                                if (receiptStatus.status == 0) {
                                    // Only a response status of 0 shows the success toast; other
                                    // statuses pass silently, and errors go to ErrorHandler2.
                                    ToastUtil.showLongToast("提交成功，请与红娘确认收据详细条款")
                                }
                            },
                            { ErrorHandler2.handleDefault(it) }
                    )

            activity.addDisposable(disposable)
        }

        private fun requestBill(orderId: Long, price: String) {
            // Unlike requestReceipt, nothing is submitted here; statuses other than 0 and 2 open
            // GetBillActivity with the order id and price.
            val disposable = ReceiptRepository.fetchStatus("bill", orderId).subscribe(
                    { status ->
                        if (status.status == 0) {
                            ToastUtil.showLongToast("已申请过发票，请在邮箱中查收")

                        } else if (status.status == 2) {
                            ToastUtil.showLongToast("订单已申请退款，无法申请发票")
                        } else {
                            GetBillActivity.start(activity, orderId, price)
                        }
                    },
                    { ErrorHandler2.handleDefault(it) })
            activity.addDisposable(disposable)
        }
    }
}
