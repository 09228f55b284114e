/*
 * Supplies the messages_text_right layout as the body of a shared message frame row.
 * MessageFrameBinder provides the frame and the binding.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class TextRightBinder(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<TextRightBinder.TextRightHolder>(lifecycleOwner) {

    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        // Not attached here; the frame holder adds it to the frame.
        val view = inflater.inflate(R.layout.messages_text_right, parent, false)
        return TextRightHolder(view)
    }

    class TextRightHolder(itemView: View) : ViewHolderWrapper(itemView)
}
