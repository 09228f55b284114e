/*
 * Binds a header row of two text tabs, coloring the active tab with the primary text color and the
 * other grey. Each holder sets its click listeners once, in init. A click calls the caller's
 * lambda with the holder as receiver and then recolors both tabs. bind colors the tabs from
 * TabModel.isIn. A click never writes isIn, so a later rebind restores the model's choice unless a
 * callback changes the model.
 */
package com.weltelor.x.singles_group.act

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.statistics.EventTracker
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.single_grouo_tab_title_item.*
import me.drakeet.multitype.ItemViewBinder

/**
 * Both callbacks are vars read when a click happens, so reassigning them also changes what
 * existing holders call.
 */
class TabDelegate(
    var onClickIn: TabHolder.() -> Unit,
    var onClickProgress: TabHolder.() -> Unit
) : ItemViewBinder<TabDelegate.TabModel, TabDelegate.TabHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TabHolder {
        val containerView = inflater.inflate(R.layout.single_grouo_tab_title_item, parent, false)
        return TabHolder(containerView)
    }

    override fun onBindViewHolder(holder: TabHolder, item: TabModel) {
        holder.bind(item)
    }

    inner class TabHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * The listeners are set here rather than in bind, so a recycled holder is not given new
         * listeners on every bind.
         */
        init {
            single_grouo_tab_title_item_in.setOnClickListener {
                onClickIn(this)
               containerView.context.resources.run {
                   single_grouo_tab_title_item_in.setTextColor(getColor(R.color.textColorPrimary))
                   single_grouo_tab_title_item_progress.setTextColor(getColor(R.color.text_color_grey))
               }
            }
            single_grouo_tab_title_item_progress.setOnClickListener {
                // Only this tab reports a tracking event, and it is sent before the callback runs.
                EventTracker.sendModuleClick("p_myteam_ad", "e_myteam_ad_invite_progress_tab")
                onClickProgress(this)
                containerView.context.resources.run {
                    single_grouo_tab_title_item_progress.setTextColor(getColor(R.color.textColorPrimary))
                    single_grouo_tab_title_item_in.setTextColor(getColor(R.color.text_color_grey))
                }
            }
        }
        /**
         * isIn true highlights the first tab and greys the second; false does the reverse.
         */
        fun bind(model: TabModel) {
            if (model.isIn) {
                containerView.context.resources.run {
                    single_grouo_tab_title_item_in.setTextColor(getColor(R.color.textColorPrimary))
                    single_grouo_tab_title_item_progress.setTextColor(getColor(R.color.text_color_grey))
                }
            } else {
                containerView.context.resources.run {
                    single_grouo_tab_title_item_progress.setTextColor(getColor(R.color.textColorPrimary))
                    single_grouo_tab_title_item_in.setTextColor(getColor(R.color.text_color_grey))
                }
            }
        }
    }

    /**
     * isIn defaults to true, so TabModel() starts with the first tab highlighted.
     */
    data class TabModel(var isIn:Boolean = true)
}
