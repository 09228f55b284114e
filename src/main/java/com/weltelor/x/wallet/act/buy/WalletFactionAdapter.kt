/*
 * Binds FactionItemData rows in a multitype RecyclerView list. onCreateViewHolder inflates
 * wallet_faction_item, and onBindViewHolder passes each item to its holder. The holder then fills
 * in the title, subtext, icon and background, and wires up the click action.
 */
package com.weltelor.x.wallet.act.buy

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class WalletFactionAdapter : ItemViewBinder<FactionItemData, WalletFactionAdapter.FactionViewHolder>() {

    override fun onBindViewHolder(holder: WalletFactionAdapter.FactionViewHolder, item: FactionItemData) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WalletFactionAdapter.FactionViewHolder {
        return FactionViewHolder(inflater.inflate(R.layout.wallet_faction_item, parent, false))
    }


    class FactionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

        /**
         * LayoutContainer needs a root view, and the item view serves as it.
         */
        override val containerView: View? get() = itemView

        fun bind(itemData: FactionItemData) {
            itemView.findViewById<TextView>(R.id.title).setText(itemData.name)
            itemView.findViewById<TextView>(R.id.subText).setText(itemData.description)
            itemView.findViewById<ImageView>(R.id.image).setImageResource(itemData.iconRes)
            itemView.findViewById<RelativeLayout>(R.id.contentLayout).setBackgroundResource(itemData.bgRes)
            // The listener is replaced on every bind, so a recycled view never keeps the previous
            // item's action; a null clickListener makes taps do nothing.
            itemView.setOnClickListener { itemData.clickListener?.invoke() }

        }
    }
}
