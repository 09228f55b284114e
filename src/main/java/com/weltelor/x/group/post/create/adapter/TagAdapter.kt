/*
 * A list item binder lays out a group's tags as tappable labels in a flex container. One label is
 * marked selected when its id equals the model's selectedId. Each bind clears the container and
 * rebuilds it from the tags, sorted by id. A tap reports the tag to the constructor's callback and
 * does not change selectedId itself. To move the highlight, the caller must update the model and
 * bind again.
 */
package com.weltelor.x.group.post.create.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.group.data.GroupTag
import com.weltelor.x.group.data.GroupTags
import com.weltelor.app.utils.inflater
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.tag_item.*
import me.drakeet.multitype.ItemViewBinder

class TagAdapter(onClickTag: (GroupTag) -> Unit) : ItemViewBinder<TagAdapter.Model, TagAdapter.TagViewHolder>() {

    private val tagClickCallback = onClickTag

    inner class TagViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        lateinit var model : Model
        fun bind(model: Model) {
            this.model = model
            // Recycled holders still hold the previous item's labels, which would otherwise pile
            // up.
            tag_item_flex.removeAllViews()
            model.groupTag.tags?.run {
                // Sorts the model's own list in place, so its order also changes for any other
                // code reading it.
                if (this.size > 1) {
                    (this as MutableList<GroupTag>).sortBy { it.id }
                }
            }
            model.groupTag.tags?.forEach {
                val frameTv = inflater.inflate(R.layout.create_post_group_tag_tv, null) as RelativeLayout
                frameTv.findViewById<TextView>(R.id.create_post_group_tag_tv_v).run {
                    text = it.name
                    // For example, selectedId 3 highlights only the tag with id 3. If no id
                    // matches, nothing is highlighted.
                    isSelected = model.selectedId == it.id
                }
                tag_item_flex.addView(frameTv)
                // it is the tag of this loop pass, captured per label. The view argument goes
                // unused.
                frameTv.setOnClickListener {view->
                    tagClickCallback.invoke(it)
                }
            }

        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TagViewHolder {
        return TagViewHolder(inflater.inflate(R.layout.tag_item, parent, false))
    }

    override fun onBindViewHolder(holder: TagViewHolder, item: Model) {
        holder.bind(item)
    }

    data class Model(var groupTag: GroupTags, var selectedId : Long)
}
