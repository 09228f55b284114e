package com.weltelor.x.mediapicker.preview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import com.weltelor.x.mediapicker.loader.bean.Media

/**
 * A video page of the picker's preview: the video fills the page and a pause/play button sits in
 * its middle. A tap on the page plays or pauses the video and fades the button in or out.
 */
class PictureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        FrameLayout(context, attrs), View.OnClickListener {

    companion object {
        /** Pauses every video page under [root]; with [release] their players are let go. */
        @JvmStatic
        fun pause(root: View, release: Boolean) {
            if (root is PictureView) {
                root.stop(release)
            } else if (root is ViewGroup) {
                for (i in 0 until root.childCount) pause(root.getChildAt(i), release)
            }
        }
    }

    private val videoView = VideoView(context)

    /** The button in the middle of the page: it shows play while the video is paused. */
    val pauseButton = ImageView(context)

    /** How long the button takes to fade in or out, in milliseconds. */
    var fadeDuration: Long = 200

    /** The alpha of the button while the video plays. */
    var pauseButtonAlpha = 0f

    private var media: Media? = null

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        pauseButton.setImageResource(android.R.drawable.ic_media_play)
        addView(pauseButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        videoView.setOnCompletionListener { setControlsVisible(true) }
    }

    fun setMedia(media: Media) {
        this.media = media
        videoView.setVideoURI(media.uri)
        videoView.seekTo(1)
    }

    fun setControlsVisible(visible: Boolean) {
        pauseButton.setImageResource(if (videoView.isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play)
        pauseButton.animate().alpha(if (visible) 1f else pauseButtonAlpha).setDuration(fadeDuration).start()
    }

    override fun onClick(v: View?) {
        if (media == null) return
        if (videoView.isPlaying) {
            videoView.pause()
            setControlsVisible(true)
        } else {
            videoView.start()
            setControlsVisible(false)
        }
    }

    /** Stops playing; with [release] the player is let go, and a later tap loads the video again. */
    fun stop(release: Boolean) {
        if (release) {
            videoView.stopPlayback()
            media?.let { videoView.setVideoURI(it.uri) }
        } else if (videoView.isPlaying) {
            videoView.pause()
        }
        pauseButton.setImageResource(android.R.drawable.ic_media_play)
        pauseButton.alpha = 1f
    }
}
