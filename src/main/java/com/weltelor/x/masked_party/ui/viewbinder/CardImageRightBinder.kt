/*
 * Supplies the image card content for MaskMessageBinder2, inflated unattached from the right card
 * image layout so that the caller decides where it is added.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

/**
 * 马甲卡的图片卡片右侧 item
 */
class CardImageRightBinder(lifecycleOwner: LifecycleOwner) :
    MaskMessageBinder2(lifecycleOwner) {

    override fun createContent(inflater: LayoutInflater, parent: ViewGroup): MaskItemContent {
        return inflater.inflate(
            R.layout.mask_message_card_image_right, parent,
            false
        ) as MaskItemContent
    }
}
