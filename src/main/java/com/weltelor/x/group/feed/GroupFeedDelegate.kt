/*
 * Shows a feed row that holds a nested list of groups, with one cell per group. onCreateViewHolder
 * inflates the row layout, and onBindViewHolder passes the Model to GroupFeedHolder.bind. bind
 * hands the group list to a nested adapter, whose holders show each group's icon, name and
 * new-post count. Tapping a cell opens that group's screen and records a click event.
 */
package com.weltelor.x.group.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.group.data.Group
import com.weltelor.x.group.post.group.GroupAct
import com.weltelor.x.statistics.EventTracker.sendModuleClick
import com.weltelor.x.utils.image.applyColorSpan
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_feed_group_image.*
import kotlinx.android.synthetic.main.item_group_feed_grouplist.*
import me.drakeet.multitype.ItemViewBinder

class GroupFeedDelegate : ItemViewBinder<GroupFeedDelegate.Model, GroupFeedDelegate.GroupFeedHolder>() {

	override fun onCreateViewHolder(
		inflater: LayoutInflater,
		parent: ViewGroup
	): GroupFeedHolder {
		return GroupFeedHolder(
			inflater.inflate(
				R.layout.item_group_feed_grouplist,
				parent,
				false
			)
		)
	}

	override fun onBindViewHolder(holder: GroupFeedHolder, item: Model) {
		holder.bind(item)
	}

	data class Model(
		var groups: List<Group>
	)

	class GroupFeedHolder(
		override val containerView: View?
	) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {

		lateinit var model: Model

		fun bind(item: Model) {
			this.model = item

			val groups = item.groups
			// A new adapter is made on every bind, so a recycled row never keeps cells from the
			// item it showed before.
			val adapter = GroupImageAdapter()
			groupList.adapter = adapter
			// setGroups stores the list and calls notifyDataSetChanged, so the nested list is
			// redrawn with the new groups.
			adapter.setGroups(groups)
		}

		inner class GroupImageAdapter : RecyclerView.Adapter<GroupImageHolder>() {
			private var groups: List<Group>? = null

			override fun onBindViewHolder(holder: GroupImageHolder, position: Int) {
				if (groups != null) {
					holder.bind(groups?.get(position))
				}
			}

			fun setGroups(groups: List<Group>) {
				this.groups = groups
				notifyDataSetChanged()
			}

			override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupImageHolder {
				val view =
					LayoutInflater.from(parent.context)
						.inflate(R.layout.item_feed_group_image, parent, false)
				return GroupImageHolder(view)
			}

			override fun getItemCount(): Int {
				// Until setGroups runs, groups is null and the nested list reports zero cells.
				return groups?.size ?: 0
			}
		}

		inner class GroupImageHolder(itemView: View)
			: RecyclerView.ViewHolder(itemView), LayoutContainer {

			override val containerView: View?
				get() = itemView

			fun bind(group: Group?) {
				XApp.imageLoader.load(imageView, group?.icon)
				groupName.text = group?.name
				// A null group or a null count becomes 0, which hides the new-post badge.
				val updatedPostNum = group?.updatedPostNum ?: 0
				if (updatedPostNum > 0) {
					updateLayout.visibility = View.VISIBLE
					// Counts above 99 are shown as "99+"
					if (updatedPostNum > 99) {
						// A count of 150 shows "99+" and the suffix, and only "99+" is passed as
						// the part to color with text_color_red2.
						updateNum.applyColorSpan("99+个新帖", "99+", R.color.text_color_red2)
					} else {
						// A count of 5 shows "5" and the suffix, and only "5" is passed as the
						// part to color.
						updateNum.applyColorSpan(
							updatedPostNum.toString() + "个新帖",
							updatedPostNum.toString(),
							R.color.text_color_red2
						)
					}
				} else {
					updateLayout.visibility = View.GONE
				}

				itemView.setOnClickListener {
					// The click opens GroupAct for this cell's group and then sends the click
					// event.
					itemView.context.startActivity(GroupAct.createIntent(itemView.context, group!!))
					sendModuleClick("p_group_homepage", "e_group_theme_entrance")
				}
			}
		}
	}
}
