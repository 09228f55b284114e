/*
 * Draws a divider row in a multitype RecyclerView list. Each holder inflates the divider layout
 * once, and each bind applies the four margins from its Model to the divider view.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import app.ui.viewutil.DisplayUtil
import me.drakeet.multitype.ItemViewBinder

class ProfileDivideAdapter :
    ItemViewBinder<ProfileDivideAdapter.Model, ProfileDivideAdapter.DivideViewHolder>() {

    /**
     * The defaults give 16dp of left and right inset and no vertical margin. The values are in
     * pixels, because setMargins takes pixel values.
     */
    data class Model(
        var left: Int = DisplayUtil.dpToPx(16f),
        var top: Int = 0,
        var right: Int = DisplayUtil.dpToPx(16f),
        var bottom: Int = 0
    )

    class DivideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val divideView: View = itemView.findViewById(R.id.profileDivide)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DivideViewHolder {
        val view = inflater.inflate(R.layout.rv_item_new_profile_divide, parent, false)
        return DivideViewHolder(view)
    }

    override fun onBindViewHolder(holder: DivideViewHolder, item: Model) {
        (holder.divideView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // If the divider's layout params are not MarginLayoutParams, the safe cast yields null
            // and the margins from the inflated layout stay as they are.
            this.setMargins(item.left, item.top, item.right, item.bottom)
        }
    }
}
