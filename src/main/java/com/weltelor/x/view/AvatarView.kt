/*
 * Linear layout that inflates an avatar layout and binds an image URL, together with a ring
 * background chosen from status flags.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import kotlinx.android.synthetic.main.avatar_view.view.*

class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0)
    : LinearLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.avatar_view, this@AvatarView, true)
    }

    fun bindAvatar(
        url: String? = null, vip: Boolean = false,
        grey: Boolean = false,
        normal: Boolean = true
    ) {
        // The flags are checked in the order vip, grey, normal, so vip wins when several are true.
        // If all three are false, the ring keeps whatever background an earlier bind set.
        if (vip) {
            avatarRing.setBackgroundResource(R.drawable.profile_avatar_ring_vip)
        } else if (grey) {
            avatarRing.setBackgroundResource(R.drawable.profile_avatar_ring_grey)
        } else if (normal) {
            avatarRing.setBackgroundResource(R.drawable.profile_avatar_ring_normal)
        }
        XApp.imageLoader.load(post_group_icon, url)
    }

}
