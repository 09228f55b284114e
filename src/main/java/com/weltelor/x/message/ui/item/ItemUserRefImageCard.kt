/*
 * Chat message card showing the profile photo a message refers to, with the photo's description
 * and the message text as a comment. bindItem fills the three views found in onFinishInflate, and
 * a message without a reference leaves them as they were.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.message.data.Message
import com.weltelor.app.utils.withSizeEighth
import widget.VDraweeView

/**
 * 资料照片事件卡片
 */
class ItemUserRefImageCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr),
    MessageItemCallback {

    private lateinit var image: VDraweeView
    private lateinit var comment: TextView
    private lateinit var imageDescription: TextView


    override fun onFinishInflate() {
        super.onFinishInflate()
        image = findViewById(R.id.image)
        comment = findViewById(R.id.comment)
        imageDescription = findViewById(R.id.image_description)
    }

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        val reference = message.reference ?: return

        comment.text = message.text?.value
        // The image URL goes through withSizeEighth before loading, and is null when the reference
        // has no media or no image.
        XApp.imageLoader
            .load(
                image, reference.userMedia
                    ?.image?.url
                    ?.withSizeEighth()
            )
        imageDescription.text = reference.userMedia?.description
    }

    /**
     * Does nothing for this card type.
     */
    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {

    }

    override fun getMenuItems(): List<Pair<String, Runnable>>? {
        return null
    }

}
