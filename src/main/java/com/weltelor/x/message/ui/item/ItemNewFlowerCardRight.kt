/*
 * Message list item that draws nothing from its message: binding and item actions do nothing, and
 * it has no long-press menu, so only its inflated layout shows.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.message.data.Message

class ItemNewFlowerCardRight @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), MessageItemCallback {
    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    /**
     * Null means this item adds no menu entries.
     */
    override fun getMenuItems(): List<androidx.core.util.Pair<String, Runnable>>? {
        return null
    }
}
