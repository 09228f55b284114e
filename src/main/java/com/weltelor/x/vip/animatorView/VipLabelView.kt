/*
 * Banner page that inflates its layout into itself and shows the signed-in user's avatar at
 * quarter image size, while its start, stop and visibility callbacks do nothing, so it stays
 * static in the banner.
 */
package com.weltelor.x.vip.animatorView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.weltelor.app.R
import com.weltelor.app.utils.ImageUrls
import com.weltelor.vip.BannerAdapter
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.view.AvatarView
import kotlinx.android.synthetic.main.animator_vip_label_view.view.*

class VipLabelView : BannerAdapter.BannerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

        // Inflating with attachToRoot true has to come first, because avatarViewMe is found among
        // the children this call adds.
        LayoutInflater.from(context).inflate(R.layout.animator_vip_label_view, this, true)
        // When the user has no avatar URL, let is skipped and bindAvatar receives null.
        avatarViewMe.bindAvatar(UserUtils.avatarUrl(UserRepository.getCurrentUser())?.let {
            ImageUrls.withSizeQuarter(
                it
            )
        })
    }

    override fun start() {
    }

    override fun setVisibleToUser(isVisibleToUser: Boolean) {
    }

    override fun stop() {
    }
}
