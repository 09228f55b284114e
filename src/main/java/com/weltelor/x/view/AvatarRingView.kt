/*
 * Frame view that inflates an avatar layout into itself and loads the avatar through XApp's image
 * loader, from either a URL or a drawable resource. Both bind methods show the ring only when the
 * given ratio is below 1.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import kotlinx.android.synthetic.main.avatar_ring_view.view.*

class AvatarRingView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int =0)
    : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.avatar_ring_view, this@AvatarRingView, true)
    }

    fun bindAvatar(avatarUrl : String? = null, ring : Float = 0f) {
        XApp.imageLoader.load(avatarImage, avatarUrl)
        // For example, ring 0.4 shows the ring with ratio 0.4, and the default 0 shows it with
        // ratio 0. A value of 1 or more hides it as INVISIBLE, which keeps its layout space.
        if (ring < 1) {
            avatarRing.visibility = View.VISIBLE
            avatarRing.setRatio(ring)
        } else {
            avatarRing.visibility = View.INVISIBLE
        }
    }

    fun bindAvatarResource(avatarRes : Int, ring : Float = 0f) {
        XApp.imageLoader.load(avatarImage, avatarRes)
        if (ring < 1) {
            avatarRing.visibility = View.VISIBLE
            avatarRing.setRatio(ring)
        } else {
            avatarRing.visibility = View.INVISIBLE
        }
    }
}
