/*
 * Binds the title row above the tag section and picks its hint text from the current user's
 * gender. That lookup runs on every bind, so the hint follows whatever UserRepository returns at
 * that moment. The look button is wired once per holder and passes the holder to onClickLook. The
 * model's title is stored but is not what the content view shows.
 */
package com.weltelor.x.profile.my.editmylife.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.garvolia.common.android.util2.TextHelper
import me.drakeet.multitype.ItemViewBinder

class TagTitleBinder(
    private val onClickLook: (v: TagTitleViewHolder) -> Unit
) : ItemViewBinder<TagTitleBinder.TagTitleModel, TagTitleBinder.TagTitleViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TagTitleViewHolder {
        return TagTitleViewHolder(inflater.inflate(R.layout.rv_item_edit_my_life_tag_title, parent, false))
    }

    override fun onBindViewHolder(holder: TagTitleViewHolder, item: TagTitleModel) {
        holder.item = item

        val current = UserRepository.getCurrentUser()

        // The hint text depends on the current user's gender
        if (UserUtils.isMale(current)) {
            // Any user for whom isMale is false gets the female hint.
            holder.titleContent.text = TextHelper.getString2(R.string.edit_my_life_male_hint)
        } else {
            holder.titleContent.text = TextHelper.getString2(R.string.edit_my_life_female_hint)
        }
    }

    data class TagTitleModel(
        var title: String
    )

    /**
     * Inner class, so its init block can reach the binder's onClickLook callback.
     */
    inner class TagTitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var item: TagTitleModel
        val lookButton = itemView.findViewById<TextView>(R.id.rv_item_edit_my_life_look)
        val titleContent = itemView.findViewById<TextView>(R.id.rv_item_edit_my_life_tag_title_content)

        /**
         * Set once at creation and not on each bind; the callback reads holder.item to tell which
         * model the row shows.
         */
        init {
            lookButton.setOnClickListener {
                onClickLook.invoke(this)
            }
        }
    }
}
