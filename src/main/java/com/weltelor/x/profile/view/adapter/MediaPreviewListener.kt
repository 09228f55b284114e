/*
 * Opens the media preview screen when a life-photo row is tapped, passing the row's image and its
 * media list.
 */
package com.weltelor.x.profile.view.adapter

import android.view.View
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.UserMedia
import com.weltelor.x.media.MediaPreviewAct

internal class MediaPreviewListener(private val item: MyLifeAdapter.MyLifeModel) : View.OnClickListener {

    override fun onClick(v: View) {
        // The casts require the view's context to be a BaseActivity and userMediaList to be a
        // non-null ArrayList, which MyLifeAdapter checks before attaching this listener.
        MediaPreviewAct.start(
            v.context as BaseActivity,
            item.userMedia.image,
            item.userMediaList as ArrayList<UserMedia>,
            true,
            0,
            false
        )
    }
}
