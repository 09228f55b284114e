/*
 * Supplies MessageFrameBinder with a sub view holder built from the messages_flower_card layout;
 * the holder adds no fields or binding logic of its own.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class FlowerCardViewBinder2(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<FlowerCardViewBinder2.FlowerCardViewHolder>(lifecycleOwner) {

    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        // Passing parent with attachToRoot false lets the root's layout params resolve against the
        // parent without adding the view to it.
        val view = inflater.inflate(R.layout.messages_flower_card, parent, false)
        return FlowerCardViewHolder(view)
    }

    class FlowerCardViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
