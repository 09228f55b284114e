/*
 * A chat list item that shows a message's text in a constraint layout. The text view is found once
 * after inflation, bindItem copies the text into it, and item actions and menu items are empty.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.message.data.Message

class ItemFlowerCard @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
        , defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle), MessageItemCallback {

    /**
     * This is set in onFinishInflate. Calling bindItem before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentText: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        contentText = findViewById(R.id.contentText)
    }

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        // A message without text sets null here, which clears any text left from a previous
        // message.
        contentText.text = message.text?.value
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    override fun getMenuItems(): MutableList<Pair<String, Runnable>>? {
        return null
    }
}
