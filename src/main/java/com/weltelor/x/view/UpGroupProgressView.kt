/*
 * Shows the state of a group post upload as a progress bar, status text, thumbnail and, after a
 * failure, retry and delete buttons. Each call to bindModel redraws the view from the given
 * UpGroupModel and keeps it, so the retry button can resubmit its stored request through
 * GroupPostRepository. Delete hides the view and resets the repository's upload state.
 */
package com.weltelor.x.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.app.XApp
import com.weltelor.x.group.data.UpGroupModel
import com.weltelor.x.group.post.GroupPostRepository
import com.weltelor.x.statistics.EventTracker

class UpGroupProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(
        context, attrs, defStyleAttr) {

    /**
     * Progress is split into 15 for compression, 70 for uploads and 15 for finishing, and the
     * finishing share is reached only by the jump to 100 once a response exists.
     */
    private val compressShare = 15
    private val finishShare = 15
    private val uploadShare = 100 - compressShare - finishShare

    init {
        LayoutInflater.from(context).inflate(R.layout.group_post_up_progress, this, true)
        XApp.imageLoader.load(findViewById(R.id.groupPostUpProgressIv), R.drawable.group_post_bar_tv_icon)

        findViewById<ImageView>(R.id.groupPostUpProgressRetry).setOnClickListener {

            // Before the first bindModel, or when the model has no request, the click resubmits
            // nothing but still sends the click event.
            model?.upModelReq?.let {
                it -> GroupPostRepository.submitPost(it)
            }

            EventTracker.sendModuleClick("p_group_homepage", "e_group_homepage_postfail_repost")
        }

        findViewById<ImageView>(R.id.groupPostUpProgressDelete).setOnClickListener {
            visibility = View.GONE
            GroupPostRepository.resetUploading()
        }
    }

    private var model: UpGroupModel? = null

    fun bindModel(upModel: UpGroupModel) {
        model = upModel
        if (upModel.throwable != null) {
            // The view event fires only when the retry button turns visible, so repeated failed
            // binds log it once.
            if (findViewById<ImageView>(R.id.groupPostUpProgressRetry).visibility != View.VISIBLE) {
                EventTracker.sendModuleView("p_group_homepage", "e_group_homepage_postfail_repost")
            }
            findViewById<ImageView>(R.id.groupPostUpProgressRetry).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.groupPostUpProgressDelete).visibility = View.VISIBLE
            findViewById<TextView>(R.id.groupPostUpProgressTv).text = "发布失败"
        } else {
            findViewById<ImageView>(R.id.groupPostUpProgressRetry).visibility = View.GONE
            findViewById<ImageView>(R.id.groupPostUpProgressDelete).visibility = View.GONE
            findViewById<TextView>(R.id.groupPostUpProgressTv).text = "正在发布…"
        }
        var progress = 0
        if (upModel.compressComplete) {
            progress += compressShare
        }
        // For example, compression done with 3 of 5 images uploaded gives 15 + 0.6 × 70 = 57; with
        // 0 of 0 the float division is NaN, which toInt turns into 0.
        progress += ((upModel.upSuccessCount.toFloat() / upModel.upTotalCount) * uploadShare).toInt()

        if (upModel.upModelResp != null) {
            progress = 100
        }
        findViewById<ProgressBar>(R.id.groupPostUpProgressBar).progress = progress
        if (upModel.currentImageUrl != null) {
            XApp.imageLoader.load(findViewById(R.id.groupPostUpProgressIv), upModel.currentImageUrl)
        } else {
            XApp.imageLoader.load(findViewById(R.id.groupPostUpProgressIv), R.drawable.group_post_bar_tv_icon)
        }
    }
}
