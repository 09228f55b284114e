/*
 * Supplies the message_card_image_right layout as the body of a shared message frame row.
 * MessageFrameBinder supplies the frame, its measuring and the neighbour lookup.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class CardImageRightBinder(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<CardImageRightBinder.CardImageRightHolder>(lifecycleOwner) {

    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        // attachToRoot is false because the frame holder adds the view later.
        val view = inflater.inflate(R.layout.message_card_image_right, parent, false)
        return CardImageRightHolder(view)
    }

    class CardImageRightHolder(itemView: View) : ViewHolderWrapper(itemView)
}
