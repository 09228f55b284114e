/*
 * Shows a list of Group items with at most one marked selected, and reports taps through the
 * onSelected callback. setGroups supplies the list, and binding then tags each item view with its
 * position and caches its holder in holders under that position. A tap reads the tag back,
 * rewrites every item's isSelected flag, rebinds the whole list and then calls onSelected.
 * setSelectedIndex does the same without the callback. getItemView and getSelectedGroup read the
 * cached holders and the flags.
 */
package com.weltelor.x.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.group.data.Group
import com.weltelor.app.utils.DensityUtils
import kotlinx.android.extensions.LayoutContainer

class GroupAdapter(private val onSelected: (Int) -> Unit) :
    RecyclerView.Adapter<GroupAdapter.GroupViewHolder>(), View.OnClickListener {

    /**
     * Stays null until setGroups is called; getItemCount then reports 0, so onBindViewHolder's
     * groups!! is not reached before a list exists.
     */
    private var groups: List<Group>? = null
    /**
     * Keys are bound positions and nothing is ever removed, so a recycled holder can still sit
     * under a position it no longer shows.
     */
    private val holders = ArrayMap<Int, GroupViewHolder>()

    fun setGroups(list: List<Group>) {
        this.groups = list
        notifyDataSetChanged()
    }

    /**
     * Returns null only when no list is set; an out-of-range position on a set list throws from
     * List.get.
     */
    fun getGroup(position: Int): Group? {
        return groups?.get(position)
    }

    fun getItemView(position: Int): View? {
        // The tag check drops stale cache entries. If the holder cached at 3 was rebound to 7, its
        // view's tag is 7, so getItemView(3) returns null.
        return holders[position]?.itemView?.takeIf { it.tag == position }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_group_layout, parent, false)
        return GroupViewHolder(view)
    }

    override fun getItemCount(): Int {
        return groups?.size ?: 0
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val view = holder.itemView
        // onClick receives only the View, so the position travels in the tag.
        view.tag = position
        holder.bind(groups!!.get(position), position)
        holders.put(position, holder)
        view.setOnClickListener(this)
    }

    /**
     * Only the tapped index ends up selected, and the full rebind recolours every item before
     * onSelected runs.
     */
    override fun onClick(v: View) {
        val pos = v.tag as Int
        groups?.let {
            val size = it.size
            for (i in 0 until size) {
                if (i != pos) {
                    it[i].isSelected = false
                }
            }
            it[pos].isSelected = true
            notifyDataSetChanged()

            onSelected(pos)
        }
    }

    /**
     * An index outside the list throws from it[index]. The refresh runs even when no list is set.
     */
    fun setSelectedIndex(index: Int) {
        groups?.let {
            val size = it.size
            for (i in 0 until size) {
                if (i != index) {
                    it[i].isSelected = false
                }
            }
            it[index].isSelected = true
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the first flagged group, or null when none is flagged or no list is set.
     */
    fun getSelectedGroup(): Group? {
        groups?.let {
            for (group in it) {
                if (group.isSelected) {
                    return group
                }
            }
        }
        return null
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        /**
         * Only the first item gets 16dp left padding and only the last gets 8dp right padding. The
         * else branches reset the padding because recycled holders keep it from earlier binds.
         * With a single item both checks match, and the second reads paddingLeft after the first
         * set it, so both pads stay.
         */
        fun bind(data: Group, position: Int) {
            if (position == 0) {
                itemView.setPadding(
                    DensityUtils.dpToPx(16),
                    itemView.paddingTop,
                    itemView.paddingRight,
                    itemView.paddingBottom
                )
            } else {
                itemView.setPadding(0, itemView.paddingTop, itemView.paddingRight, itemView.paddingBottom)
            }

            if (position == itemCount - 1) {
                itemView.setPadding(
                    itemView.paddingLeft,
                    itemView.paddingTop,
                    DensityUtils.dpToPx(8),
                    itemView.paddingBottom
                )
            } else {
                itemView.setPadding(itemView.paddingLeft, itemView.paddingTop, 0, itemView.paddingBottom)
            }
            val name = itemView.findViewById<TextView>(R.id.group_name)
            name.text = data.name

            if (data.isSelected) {
                itemView.findViewById<TextView>(R.id.group_name)
                    .setTextColor(itemView.context.resources.getColor(R.color.text_color_title))
            } else {
                itemView.findViewById<TextView>(R.id.group_name).setTextColor(
                    itemView.context.resources.getColor(R.color.text_color_grey)
                )
            }

            // Passing the flag into the layout's selected state lets its state-based drawables
            // follow the selection.
            itemView.findViewById<LinearLayout>(R.id.group_layout).setSelected(data.isSelected)
        }
    }
}
