/*
 * Promotion card in the message list. After inflation it finds its four child views and sends long
 * presses to the enclosing message item. bindItem copies the message's promotion fields into those
 * views and keeps the link. A tap opens that link in the in-app web screen.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.message.data.Message
import com.weltelor.x.web.WebAct
import widget.VDraweeView

class ItemPromotion @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener, MessageItemCallback {

    /**
     * Set by bindItem. It is null when the message has no promotion or no link, and then a tap
     * does nothing.
     */
    var url: String? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        backgroundImage = findViewById(R.id.backgroundImage)
        productName = findViewById(R.id.productName)
        price = findViewById(R.id.price)
        desc = findViewById(R.id.desc)
        setOnClickListener(this)
        setOnLongClickListener {
            // Passes the long press to the ItemMessageBase that wraps this view, so it is handled
            // the same way as other message items.
            ItemMessageBase.from(this@ItemPromotion).onLongClick(it)
        }
    }

    /**
     * With a null promotion every field becomes null, which blanks the text left by an earlier
     * bind of a reused view.
     */
    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        val promotion = message.promotion
        productName.text = promotion?.productName
        desc.text = promotion?.desc
        XApp.imageLoader.load(backgroundImage, promotion?.imgUrl)
        url = promotion?.url
        price.text = promotion?.price
    }

    override fun onClick(v: View?) {
        // The third argument to createIntent is passed as the literal 1.
        url?.let {
            context.startActivity(WebAct.createIntent(context, it, 1))
        }
    }

    lateinit var backgroundImage: VDraweeView
    lateinit var productName: TextView
    lateinit var price: TextView
    lateinit var desc: TextView

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    override fun getMenuItems(): List<androidx.core.util.Pair<String, Runnable>>? {
        return null
    }
}
