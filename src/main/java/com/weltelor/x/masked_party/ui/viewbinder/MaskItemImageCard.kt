/*
 * Shows an image chat message. bind loads the message image's URL into msgItemImage through the
 * app image loader, and a click on it opens that URL as a single-image preview in MediaPreviewAct.
 * This content type has no extra actions.
 */
package com.weltelor.x.masked_party.ui.viewbinder

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.base.XAct
import com.weltelor.x.data.Image
import com.weltelor.x.longlink.RoomMessage
import com.weltelor.x.media.MediaPreviewAct
import widget.VDraweeView

class MaskItemImageCard : LinearLayout, MaskItemContent {

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override val actions: List<Pair<String, Runnable>>?
        get() = null

    override fun bind(lifecycleOwner: LifecycleOwner, message: RoomMessage.CommonMsgInfo, position: Int) {
        XApp.imageLoader.load(findViewById<VDraweeView>(R.id.msgItemImage), message.image?.url)
        // The listener is replaced on every bind, so a recycled view opens the image of the
        // message it last showed. Clicking throws if the context is not an XAct.
        findViewById<VDraweeView>(R.id.msgItemImage).setOnClickListener {
            MediaPreviewAct.startSingle(
                context as XAct,
                Image(url = message.image?.url),
                true
            )
        }
    }

}
