/*
 * Provides image card content for the left-row MaskMessageBinder by inflating the same card layout
 * that CardImageRightBinder uses; the binder then adds it into the row's frame.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class CardImageBinder(lifecycleOwner: LifecycleOwner) : MaskMessageBinder(lifecycleOwner) {

    override fun createContent(inflater: LayoutInflater, parent: ViewGroup): MaskItemContent {
        return inflater.inflate(
            R.layout.mask_message_card_image_right,
            parent,
            false
        ) as MaskItemContent
    }
}
