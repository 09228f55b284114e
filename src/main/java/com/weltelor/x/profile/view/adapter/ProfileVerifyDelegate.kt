/*
 * Shows a user's matchmaker verification results as a row of labels. Each bind clears the
 * FlexboxLayout and then inflates one text item for each result string.
 */
package com.weltelor.x.profile.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.weltelor.app.R
import com.weltelor.x.db.user.User
import me.drakeet.multitype.ItemViewBinder

class ProfileVerifyDelegate : ItemViewBinder<ProfileVerifyDelegate.Model, ProfileVerifyDelegate.VerifyViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VerifyViewHolder {
        val view = inflater.inflate(R.layout.rv_item_profile_verify, parent, false)
        return VerifyViewHolder(view)
    }

    override fun onBindViewHolder(holder: VerifyViewHolder, item: Model) {

        val verifyResult = item.user.matchmaker?.verifyResult
        val inflater = LayoutInflater.from(holder.itemView.context)
        // Holders are reused, so without this, labels from an earlier bind would stay and pile up.
        holder.verifyLayout.removeAllViews()

        // If matchmaker or verifyResult is null, nothing is added and the layout stays empty. A
        // list of three strings adds three labels in list order.
        verifyResult?.forEach {
            // Passing the parent with attachToRoot false gives the item FlexboxLayout params
            // before addView attaches it.
            val view = inflater.inflate(R.layout.profile_mvip_verify_item, holder.verifyLayout, false)
            val verifyTitle = view.findViewById<TextView>(R.id.verifyTitle)
            verifyTitle.text = it
            holder.verifyLayout.addView(view)
        }

    }

    data class Model(var user: User)

    class VerifyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val verifyLayout: FlexboxLayout =
            itemView.findViewById(R.id.verifyLayout)

    }
}
