/*
 * Supplies a blank spacer cell for a MultiType RecyclerView list. Each Model carries a height and
 * width in dp, and binding converts them to pixels with dpToPx and writes them onto the inflated
 * view's layout params.
 */
package com.weltelor.x.login.account.login.oneclick

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import me.drakeet.multitype.ItemViewBinder

class BarrageEmptyBinder : ItemViewBinder<BarrageEmptyBinder.Model, BarrageEmptyBinder.EmptyViewHolder>() {
    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): EmptyViewHolder = EmptyViewHolder(
        inflater.inflate(
            R.layout.barrage_binder_empty, parent, false
        )
    )

    override fun onBindViewHolder(holder: EmptyViewHolder, item: Model) {
        holder.emptyView.also {
            it.layoutParams.let { lp ->
                lp.height = item.height.dpToPx()
                lp.width = item.width.dpToPx()
                // Reassigning layoutParams makes the view request a new layout, so the changed
                // size takes effect.
                it.layoutParams = lp
            }
        }
    }

    class EmptyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val emptyView: View = v.findViewById(R.id.barrage_binder_empty)
    }

    /**
     * Both sizes default to 0, so a Model built without arguments binds a zero-size cell.
     */
    data class Model(var height: Int = 0, var width: Int = 0)

}
