/*
 * Binds the placeholder row shown when there are no tags; it has one add button. The button's
 * click listener is set once when the holder is created, and it passes the holder to onClickAdd.
 * Binding only stores the model on the holder, so the row's content comes from the layout alone.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

class TagGuideNullBinder(
    private val onClickAdd: (v: TagGuideNullViewHolder) -> Unit
) : ItemViewBinder<TagGuideNullBinder.TagGuideNullModel, TagGuideNullBinder.TagGuideNullViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TagGuideNullViewHolder {
        return TagGuideNullViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_tag_guide_null, parent, false))
    }

    override fun onBindViewHolder(holder: TagGuideNullViewHolder, item: TagGuideNullModel) {
        // Stored so the onClickAdd callback can read the model bound to the clicked holder.
        holder.item = item
    }

    data class TagGuideNullModel(
        var title: String
    )

    /**
     * Inner class, so its init block can reach onClickAdd.
     */
    inner class TagGuideNullViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: TagGuideNullModel
        val addButton = itemView.findViewById<CardView>(R.id.editMyLifeTagGuideNullAdd)

        init {
            addButton.setOnClickListener {
                onClickAdd.invoke(this)
            }
        }
    }
}
