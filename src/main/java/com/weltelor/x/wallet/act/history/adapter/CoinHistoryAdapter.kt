/*
 * Renders one coin transaction per RecyclerView row. Each Model wraps a CoinDetail, and the holder
 * writes its content, formatted creation time and signed amount into rv_item_wallet_history. The
 * amount is coloured with R.color.bbq when the direction is "add", and with R.color.photo_me_key
 * otherwise.
 */
package com.weltelor.x.wallet.act.history.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.TimeHelper
import com.weltelor.x.wallet.data.CoinDetail
import com.garvolia.common.android.animation.BaseApplication
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class CoinHistoryAdapter : ItemViewBinder<CoinHistoryAdapter.Model, CoinHistoryAdapter.HistoryViewHolder>() {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HistoryViewHolder {
        val view = inflater.inflate(R.layout.rv_item_wallet_history, parent, false)
        return HistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, item: Model) {
        holder.bind(item)
    }


    data class Model(
        val detail: CoinDetail
    )

    /**
     * containerView is nullable for LayoutContainer but is forced non-null with !! when passed to
     * ViewHolder, so a null view throws at construction.
     */
    class HistoryViewHolder(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!), LayoutContainer {


        /**
         * Holds the last bound Model; reading it before the first bind throws.
         */
        lateinit var model: Model


        @SuppressLint("SetTextI18n")
        fun bind(model: Model) {
            this.model = model
            val detail = model.detail

            itemView.findViewById<TextView>(R.id.rv_item_wallet_history_title)
                .setText(detail.content)
            // The value passed is createdTime.time divided by 1000 with the remainder dropped; for
            // example, 90500 gives 90.
            itemView.findViewById<TextView>(R.id.rv_item_wallet_history_time).setText(
                TimeHelper.formatTimestamp(detail.createdTime.time / 1000))

            // Only the exact string "add" counts as income; any other direction value takes the
            // minus-sign branch.
            if (detail.direction == "add") {
                val textView =
                    itemView.findViewById<TextView>(R.id.rv_item_wallet_history_income)
                // Both branches set the text and the colour on the same view, which matters
                // because a recycled row keeps whatever the previous bind left.
                textView.text = "+${detail.coinAmount}"
                textView.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                        BaseApplication.instance,
                        R.color.bbq
                    )
                )
            } else {
                val textView =
                    itemView.findViewById<TextView>(R.id.rv_item_wallet_history_income)
                textView.setTextColor(
                    androidx.core.content.ContextCompat.getColor(
                        BaseApplication.instance,
                        R.color.photo_me_key
                    )
                )
                textView.text = "-${detail.coinAmount}"
            }
        }
    }
}
