/*
 * Binds the placeholder row a list shows when it has no content. For the "dating" type it only
 * shows or hides the content frame according to isShow. For any other type it overwrites the
 * passed EmptyData with a fixed image, fixed strings and a click listener that opens the VIP
 * purchase screen, then copies those values into the views. The data class fields are mutable, so
 * binding changes the caller's EmptyData object itself.
 */
package com.weltelor.x.message.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.vip.MVipBuyAct

class EmptyHolder(itemView: View) : com.weltelor.x.dating.ui.BaseItemViewHolder<EmptyHolder.EmptyData>(itemView) {
    data class EmptyData(
            @DrawableRes
            var image: Int? = null,
            var type: String = "none",
            var title: String? = null,
            var text: String? = null,
            var btn_text: String? = null,
            var clickListener: View.OnClickListener? = null,
            var isShow: Boolean = false
    )

    private val icon: ImageView = itemView.findViewById(R.id.iv_empty)
    private val titleView: TextView = itemView.findViewById(R.id.empty_title)
    private val textView: TextView = itemView.findViewById(R.id.empty_text)
    private val buttonView: TextView = itemView.findViewById(R.id.empty_btn)

    override fun bind(data: EmptyData, position: Int) {
        /**
         * Only "dating" keeps the row's own layout. Every other type value goes to the VIP branch,
         * including the default "none" and the "match" type that MatchAdapter passes.
         */
        if ("dating" == data.type) {
            val content = itemView.findViewById<FrameLayout>(R.id.content)
            if (data.isShow) {
                content.visibility = View.VISIBLE
            } else {
                // INVISIBLE keeps the frame's layout space, so the row height stays the same when
                // isShow flips.
                content.visibility = View.INVISIBLE
            }
        } else {
            // Values the caller set for image, title, text or button are replaced here, so they
            // have no effect for non-dating types.
            data.image = R.drawable.image_match_empty
            data.title = itemView.context.getString(R.string.match_empty_view_title_vip)
            data.text = itemView.context.getString(R.string.match_empty_view_text_vip)
            data.btn_text = itemView.context.getString(R.string.match_empty_view_btn_text_vip)
            data.clickListener = View.OnClickListener {
                // The cast requires the item view's context to be an XAct; any other context
                // throws ClassCastException on click.
                MVipBuyAct.launch(itemView.context as XAct)
            }

            icon.setImageResource(data.image!!)
            titleView.text = data.title
            textView.text = data.text
            buttonView.text = data.btn_text
            buttonView.setOnClickListener(data.clickListener)
        }
    }
}
