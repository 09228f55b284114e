/*
 * Binds a Group into a list row that shows its icon, name and description, for use in a MultiType
 * list. Each view holder keeps the model it last bound, so the click callback given to the adapter
 * can read which group was tapped. The views are looked up by id on every bind.
 */
package com.weltelor.x.group.post.publish

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.group.data.Group
import kotlinx.android.extensions.LayoutContainer
import me.drakeet.multitype.ItemViewBinder

class SelectGroupAdapter(
	private val onClickItem: ((SelectGroupViewHolder) -> Unit)? = null
) : ItemViewBinder<SelectGroupAdapter.Model, SelectGroupAdapter.SelectGroupViewHolder>() {

	/**
	 * The view is forced non-null, so building a holder with a null view throws.
	 */
	inner class SelectGroupViewHolder(view: View?) : RecyclerView.ViewHolder(view!!), LayoutContainer {

		fun bind(model: Model) {
			this.model = model
			val imgView = itemView.findViewById<SimpleDraweeView>(R.id.select_group_item_icon)
			XApp.imageLoader.load(imgView, model.group.icon)
			itemView.findViewById<TextView>(R.id.select_group_item_title).text = model.group.name
			itemView.findViewById<TextView>(R.id.select_group_item_content).text = model.group.description
		}

		override val containerView: View? = view

		/**
		 * The listener is set once per holder and passes the holder itself, so a recycled holder
		 * reports the group it currently shows.
		 */
		init {
			itemView.setOnClickListener {
				onClickItem?.invoke(this)
			}
		}

		/**
		 * Set by bind; reading it before the first bind throws
		 * UninitializedPropertyAccessException.
		 */
		lateinit var model: Model
	}

	override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SelectGroupViewHolder {
		return SelectGroupViewHolder(inflater.inflate(R.layout.select_group_item, parent, false))
	}

	override fun onBindViewHolder(holder: SelectGroupViewHolder, item: Model) {
		holder.bind(item)
	}

	data class Model(var group: Group)
}
