/*
 * Row view with a title and a content text, configured from XML attributes for the title, the
 * horizontal margin and a fallback text. setContent shows the fallback in grey when the content is
 * null or empty. Otherwise it shows the real text, styled by whether a tip applies.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.weltelor.app.R
import com.weltelor.app.utils.dpToPx
import kotlinx.android.synthetic.main.edit_profile_item_info.view.*

class BaseInfoItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    private var defaultContent: String? = null

    init {
        View.inflate(context, R.layout.edit_profile_item_info, this)
        // Styled attributes are read only outside the layout editor, so the preview shows the bare
        // layout with no title, margin or fallback.
        if(!isInEditMode) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.BaseInfoItemView)
            val title = typedArray.getString(R.styleable.BaseInfoItemView_title)
            // The margin defaults to 16 dp converted to pixels. It is applied as left and right
            // padding on the root, and the inflated top and bottom padding are kept.
            val margin = typedArray.getDimension(R.styleable.BaseInfoItemView_content_margin, 16.dpToPx().toFloat())
            editProfileItemRoot.setPadding(margin.toInt(), editProfileItemRoot.paddingTop, margin.toInt(), editProfileItemRoot.paddingBottom)
            defaultContent = typedArray.getString(R.styleable.BaseInfoItemView_content_default)
            editProfileItemContent.text = defaultContent
            typedArray.recycle()
            setTitle(title)
        }
    }

    fun setTitle(title: String?) {
        editProfileItemTitle.text = title
    }

    fun setContent(content: String?, showTip:Boolean?=false, showNeedDot :Boolean? =false) {
        // This branch only adds the red dot and leaves any other compound drawables as earlier
        // calls set them.
        if (content.isNullOrEmpty()) {
            editProfileItemContent.text = defaultContent
            editProfileItemContent.setTextColor(resources.getColor(R.color.text_color_grey))
            if (showNeedDot == true){
                editProfileItemContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_edit_red_dot, 0)
            }
        } else {
            editProfileItemContent.text = content
            // The flags are nullable and compared with true, so null acts as false. A tip uses the
            // main color with a tip icon on the left. Otherwise the text gets the primary color
            // and all drawables are cleared.
            if (showTip == true){
                editProfileItemContent.setTextColor(resources.getColor(R.color.main))
                editProfileItemContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_fake_tip,0,0, 0)
            }else{
                editProfileItemContent.setTextColor(resources.getColor(R.color.textColorPrimary))
                editProfileItemContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }
    }

    fun applyGreyTextColor() = editProfileItemContent.setTextColor(resources.getColor(R.color.text_color_grey))


}
