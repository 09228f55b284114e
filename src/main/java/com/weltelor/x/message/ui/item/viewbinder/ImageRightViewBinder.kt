/*
 * Inflates message_card_image_right into ImageRightViewHolder, an empty ViewHolderWrapper
 * subclass; the rest of binding is inherited from BaseMessageBinder, which receives the lifecycle
 * owner.
 */
package com.weltelor.x.message.ui.item.viewbinder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R

class ImageRightViewBinder(lifecycleOwner: LifecycleOwner) : BaseMessageBinder<ImageRightViewBinder.ImageRightViewHolder>(lifecycleOwner) {

    /**
     * The return type is the ViewHolderWrapper base, though the binder's type parameter is
     * ImageRightViewHolder.
     */
    override fun createSubViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolderWrapper {
        return ImageRightViewHolder(inflater.inflate(R.layout.message_card_image_right, parent, false))
    }

    /**
     * 右边的图片消息ViewHolder
     */
    class ImageRightViewHolder(itemView: View) : ViewHolderWrapper(itemView)

}
