package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import me.drakeet.multitype.ItemViewBinder

/**
 * A lifestyle tag with no photo yet: its title and a tip on what photo suits it. A tap on the card
 * is reported with the holder, whose item tells the tag.
 */
class TagGuideBinder(
    private val onClickAdd: (v: GuideViewHolder) -> Unit
) : ItemViewBinder<TagGuideBinder.TagGuideModel, TagGuideBinder.GuideViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GuideViewHolder {
        return GuideViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_tag_guide, parent, false))
    }

    override fun onBindViewHolder(holder: GuideViewHolder, item: TagGuideModel) {
        holder.item = item
        holder.title.text = item.title
        holder.tip.text = item.tip
    }

    data class TagGuideModel(
        var title: String,
        var tip: String
    )

    inner class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: TagGuideModel
        val addButton: CardView = itemView.findViewById(R.id.editMyLifeTagGuideAdd)
        val title: TextView = itemView.findViewById(R.id.editMyLifeTagGuideTitle)
        val tip: TextView = itemView.findViewById(R.id.editMyLifeTagGuideTip)

        init {
            addButton.setOnClickListener {
                onClickAdd.invoke(this)
            }
        }
    }
}
