/*
 * Renders recommended-user cards in a multitype list: onCreateViewHolder inflates the card layout,
 * the holder's init wires a click that flips the checkmark, and bind fills name, avatar and
 * details from a CardModel. Selection state lives in CardModel.selected, which each click writes
 * and every bind reads back, so recycled views show the right state. Each click also passes the
 * model to onClickCheckBox. The click handler reads the lateinit model, so it depends on bind
 * having run first.
 */
package com.weltelor.x.login.new_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltelor.x.utils.image.loadBlurredUrl
import com.weltelor.x.utils.image.setImageUrl
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import com.weltelor.x.db.user.profile.UserUtils
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.register_recommend_card.*
import me.drakeet.multitype.ItemViewBinder

class RecommendCardAdapter(val onClickCheckBox: (CardModel) -> Unit) :
    ItemViewBinder<RecommendCardAdapter.CardModel, RecommendCardAdapter.CardViewHolder>() {


    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_ALT = 1
    }

    override fun onBindViewHolder(
        holder: RecommendCardAdapter.CardViewHolder,
        item: RecommendCardAdapter.CardModel
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) = CardViewHolder(
        inflater.inflate(
            R.layout.register_recommend_card,
            parent,
            false
        )
    )

    /**
     * containerView!! throws if a null view is passed; onCreateViewHolder passes a freshly
     * inflated view.
     */
    inner class CardViewHolder(override val containerView: View?) :
        RecyclerView.ViewHolder(containerView!!), LayoutContainer {

        init {
            // Only a default; bind overwrites it with model.selected.
            iv_male_selected.isSelected = true
            register_recommend_card_root.setOnClickListener {
                iv_male_selected.isSelected = !iv_male_selected.isSelected
                model.selected = iv_male_selected.isSelected
                onClickCheckBox(model)
            }
        }

        lateinit var model: CardModel
        fun bind(model: CardModel) {
            this.model = model

            val user = model.user

            register_recommend_card_name.text = UserUtils.getDisplayName(user)

            // Blur cards get a blurred avatar plus education; other cards get a sharp avatar with
            // age and job only.
            if (model.blurred) {
                register_recommend_card_iv.loadBlurredUrl(UserUtils.avatarUrl(user).orEmpty())
                register_recommend_card_content.text =
                    "${UserUtils.getAge(user)}岁 · ${UserUtils.getJob(user)} · ${UserUtils.getEducation(user)}"
            } else {
                register_recommend_card_iv.setImageUrl(UserUtils.avatarUrl(user).orEmpty())
                register_recommend_card_content.text =
                    "${UserUtils.getAge(user)}岁 · ${UserUtils.getJob(user)}"
            }

            iv_male_selected.isSelected = model.selected

        }
    }

    class CardModel(
        isBlur: Boolean,
        isSelected: Boolean = true,
        user: User
    ) {
        val blurred = isBlur
        /**
         * Mutable, and it defaults to true, so cards start checked unless the caller says
         * otherwise.
         */
        var selected: Boolean = isSelected
        val user = user
    }

}
