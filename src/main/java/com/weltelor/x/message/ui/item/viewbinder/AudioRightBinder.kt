/*
 * Supplies the right-side audio message view by inflating messages_audio_right into a holder that
 * adds no behavior of its own.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class AudioRightBinder(lifecycleOwner: LifecycleOwner) : MessageFrameBinder<AudioRightBinder.AudioRightHolder>(lifecycleOwner) {


    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): AudioRightHolder {
        // attachToRoot is false, so parent only provides layout params and the caller attaches the
        // view.
        val subView = inflater.inflate(R.layout.messages_audio_right, parent, false)
        return AudioRightHolder(subView)
    }

    class AudioRightHolder(itemView: View) : ViewHolderWrapper(itemView)
}
