/*
 * Inflates messages_text_left for BaseMessageBinder, forwarding the lifecycle owner;
 * TextLeftViewHolder is an empty ViewHolderWrapper subclass that exists to be the base's type
 * argument.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 左边文字消息ViewBinder
 */
class TextLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<TextLeftViewBinder.TextLeftViewHolder>(lifecycleOwner) {

    /**
     * Parent gives layout params only; attachToRoot false leaves adding the view to RecyclerView.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return TextLeftViewHolder(inflater.inflate(R.layout.messages_text_left, parent, false))
    }

    class TextLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
