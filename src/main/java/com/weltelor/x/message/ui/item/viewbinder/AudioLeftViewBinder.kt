/*
 * Inflates messages_audio_left into AudioLeftViewHolder for BaseMessageBinder, passing the
 * lifecycle owner through unchanged; the holder adds no members to ViewHolderWrapper.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 语音消息-左
 */
class AudioLeftViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<AudioLeftViewBinder.AudioLeftViewHolder>(lifecycleOwner) {

    /**
     * The view is not attached to parent here, because RecyclerView adds the row itself later.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return AudioLeftViewHolder(inflater.inflate(R.layout.messages_audio_left, parent, false))
    }

    class AudioLeftViewHolder(itemView: View) : ViewHolderWrapper(itemView)
}
