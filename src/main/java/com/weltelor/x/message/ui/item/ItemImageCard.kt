/*
 * Message-list card that shows a message's image and opens a single-item preview when the image is
 * tapped. Image lookups go through findCachedView, which resolves each view id once with
 * findViewById and keeps it in a lazily created map until clearViewCache empties it. The card
 * offers no long-press menu items and ignores item actions.
 */
package com.weltelor.x.message.ui.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.media.MediaPreviewAct
import com.weltelor.x.message.data.Message
import widget.VDraweeView

class ItemImageCard : LinearLayout, MessageItemCallback {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun bindItem(lifecycleOwner: LifecycleOwner, message: Message, position: Int) {
        // When message.image is null, the loader is given a null url.
        XApp.imageLoader.load(findCachedView(R.id.msgItemImage) as VDraweeView, message.image?.url)


        (findCachedView(R.id.msgItemImage) as VDraweeView).setOnClickListener {
            // The cast assumes the card sits inside an XAct; the image itself, which may be null,
            // is passed on along with true.
            MediaPreviewAct.startSingle(context as XAct, message.image, true)
        }
    }

    override fun onItemAction(skin: Int, fromRight: Boolean, itemBase: ItemMessageBase) {
    }

    override fun getMenuItems(): MutableList<Pair<String, Runnable>>? {
        return null
    }


    // ============================================================================================
    // Util
    // ============================================================================================

    private lateinit var viewCache: HashMap<Int, View?>
    /**
     * A miss or a cached null triggers a fresh findViewById, so ids absent from the layout are
     * looked up again on every call.
     */
    fun findCachedView(id: Int): View? {
        if (!this::viewCache.isInitialized) {
            viewCache = HashMap()
        }
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            viewCache[id] = view
        }
        return view
    }

    fun clearViewCache() {
        // Guarded because clearing before the first lookup would touch an uninitialized lateinit
        // and throw.
        if (this::viewCache.isInitialized) {
            viewCache.clear()
        }
    }

}
