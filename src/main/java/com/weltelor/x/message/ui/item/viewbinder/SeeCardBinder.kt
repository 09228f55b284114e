/*
 * Supplies the message_see_card layout as the body of a shared message frame row.
 * MessageFrameBinder provides the frame and the binding.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class SeeCardBinder(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<SeeCardBinder.SeeCardHolder>(lifecycleOwner) {

    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        // Not attached here; the frame holder adds it.
        val view = inflater.inflate(R.layout.message_see_card, parent, false)
        return SeeCardHolder(view)
    }

    class SeeCardHolder(itemView: View) : ViewHolderWrapper(itemView)
}
