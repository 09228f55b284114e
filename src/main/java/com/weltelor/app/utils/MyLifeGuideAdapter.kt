/*
 * Binds a guide page model to a RecyclerView item for the multitype list library. The holder
 * inflates my_life_guide_page and looks up its views once. Each bind then only copies the model's
 * fields into those views: one avatar, a content line with a highlighted keyword, and two image
 * cards, each with a tag and a caption.
 */
package com.weltelor.app.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.app.R
import com.weltelor.x.utils.image.applyColorSpan
import me.drakeet.multitype.ItemViewBinder

class MyLifeGuideAdapter :
    ItemViewBinder<MyLifeGuideAdapter.GuideModel, MyLifeGuideAdapter.GuideViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the item view to the parent itself.
     */
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): GuideViewHolder {
        val view = inflater.inflate(R.layout.my_life_guide_page, parent, false)
        return GuideViewHolder(view)
    }

    /**
     * The avatar goes in as a background resource, not an image; the nullable text fields clear
     * their views when null, and the keyword in content is colored with R.color.main.
     */
    public override fun onBindViewHolder(holder: GuideViewHolder, item: GuideModel) {
        holder.avatarView.setBackgroundResource(item.avatar)
        holder.nikeView.text = item.nike
        holder.contentView.applyColorSpan(item.content, item.keyWord, R.color.main)
        holder.image1View.setImageResource(item.image1)
        holder.tag1View.text = item.image1Tag
        holder.content1View.text = item.image1Content
        holder.image2View.setImageResource(item.image2)
        holder.tag2View.text = item.image2Tag
        holder.content2View.text = item.image2Content
    }

    /**
     * Views are found once per holder rather than on every bind; an id missing from the layout
     * leaves a null view that fails at bind time.
     */
    class GuideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val avatarView = itemView.findViewById<ImageView>(R.id.myLifeGuideDialogAvatar)

        val nikeView = itemView.findViewById<TextView>(R.id.myLifeGuideDialogNike)

        val contentView = itemView.findViewById<TextView>(R.id.myLifeGuideDialogContent)

        val image1View = itemView.findViewById<ImageView>(R.id.myLifeGuideDialogImage1)

        val tag1View = itemView.findViewById<TextView>(R.id.profileMyLifeTag1)

        val content1View = itemView.findViewById<TextView>(R.id.myLifeGuideDialogTv1)

        val image2View = itemView.findViewById<ImageView>(R.id.myLifeGuideDialogImage2)

        val tag2View = itemView.findViewById<TextView>(R.id.profileMyLifeTag2)

        val content2View = itemView.findViewById<TextView>(R.id.myLifeGuideDialogTv2)
    }

    /**
     * avatar, image1 and image2 are resource ids. content and keyWord are required, and the text
     * fields may be null.
     */
    data class GuideModel(
        val avatar: Int,
        var nike: String? = null,
        val content: String,
        var image1: Int,
        val image1Tag: String? = null,
        var image1Content: String? = null,
        var image2: Int,
        val image2Tag: String? = null,
        var image2Content: String? = null,
        val keyWord: String
    ) {
        /**
         * Replaces the data-class default so that the output starts with "Model(" rather than
         * "GuideModel(".
         */
        override fun toString(): String =
            "Model(avatar=$avatar, nike=$nike, content=$content, image1=$image1, image1Tag=$image1Tag" +
                ", image1Content=$image1Content, image2=$image2, image2Tag=$image2Tag" +
                ", image2Content=$image2Content, keyWord=$keyWord)"
    }
}
