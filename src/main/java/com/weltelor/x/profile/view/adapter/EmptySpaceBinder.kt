/*
 * Shows a blank spacer row in a multitype RecyclerView list. onCreateViewHolder inflates the
 * spacer layout and the holder caches its view, then onBindViewHolder resizes and colours that
 * view from each Model.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import me.drakeet.multitype.ItemViewBinder

/**
 * 详情-空白区域
 */
class EmptySpaceBinder : ItemViewBinder<EmptySpaceBinder.Model, EmptySpaceBinder.EmptySpaceHolder>() {

    override fun onBindViewHolder(holder: EmptySpaceHolder, item: Model) {
        val empty = holder.emptyView
        val lp = empty.layoutParams
        // Height and width from the model pass through dpToPx before being set, so with both
        // defaults at 0 the spacer takes no space.
        lp.height = item.height.dpToPx()
        lp.width = item.width.dpToPx()
        // Assigning the params back makes the view request a new layout, which editing the object
        // alone does not do.
        empty.layoutParams = lp

        // item.color is a colour resource id, white by default, and it is resolved through the
        // row's resources.
        holder.emptyView.setBackgroundColor(holder.itemView.resources.getColor(item.color))
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EmptySpaceHolder {
        val rootView = inflater.inflate(R.layout.rv_item_profile_empty, parent, false)
        return EmptySpaceHolder(rootView)
    }

    /**
     * 空白数据模型
     */
    data class Model(var height: Int = 0, var width: Int = 0, var color: Int = R.color.white)

    /**
     * 空白Holder
     */
    class EmptySpaceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder, so each rebind reuses the same view.
         */
        val emptyView: View = itemView.findViewById(R.id.profileEmpty)
    }

}
