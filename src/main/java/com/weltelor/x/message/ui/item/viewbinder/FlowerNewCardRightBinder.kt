/*
 * Supplies the messages_flower_new_card_right layout as the body of a shared message frame row.
 * MessageFrameBinder does the framing and the binding.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class FlowerNewCardRightBinder(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<FlowerNewCardRightBinder.FlowerNewCardRightHolder>(lifecycleOwner) {

    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        // Inflated without attaching, because the frame holder adds it to the frame afterwards.
        val view = inflater.inflate(R.layout.messages_flower_new_card_right, parent, false)
        return FlowerNewCardRightHolder(view)
    }

    class FlowerNewCardRightHolder(itemView: View) : ViewHolderWrapper(itemView)
}
