/*
 * Fills the bubble from the message's text when bound, and offers no item action and no menu.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.x.message.data.Message
import widget.VText

/**
 * The bubble content of a text message (messages_text_left/right): shows the message's text.
 */
class ItemText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : VText(context, attrs), MessageItemCallback {

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        // A message without text sets a null text.
        text = message.text?.value
    }

    /**
     * Intentionally empty: a text bubble reacts to no item action.
     */
    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    /**
     * Null means a text bubble has no menu entries.
     */
    override fun getMenuItems(): List<Pair<String, Runnable>>? = null
}
