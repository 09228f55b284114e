/*
 * Binds SameCityModel items in a MultiType list: onCreateViewHolder inflates the profile layout
 * without attaching it to the parent, and onBindViewHolder passes each item to its holder, which
 * keeps it as model.
 */
package com.weltelor.x.same.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.weltelor.app.R
import com.weltelor.x.db.user.User

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

class SameCityAdapter : ItemViewBinder<SameCityAdapter.SameCityModel, SameCityAdapter.SameCityHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): SameCityHolder {
        return SameCityHolder(inflater.inflate(R.layout.same_city_profile_act, parent, false))
    }

    override fun onBindViewHolder(holder: SameCityHolder, item: SameCityModel) {
        holder.bind(item)
    }

    /**
     * The view must be non-null, because the !! assertion throws before the ViewHolder is built.
     */
    inner class SameCityHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView!!), LayoutContainer {
        /**
         * Only bind sets this, so reading it before the first bind throws.
         */
        lateinit var model: SameCityModel
        fun bind(model: SameCityModel) {
            this.model = model
        }
    }

    data class SameCityModel(var user: User)
}
