/*
 * Shows a voice clip's length and toggles its playback through the shared AudioPlayer on tap.
 * bindAudio sets the duration text and installs the click handler, which starts or stops playback
 * and the frame animation. It also subscribes to the player's state stream, so a stop or finish
 * halts the animation and resets it to its first frame. The subscription is handed to the host
 * activity and disposed again on rebind or when the view leaves the window.
 */
package com.weltelor.x.profile.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.weltelor.app.R
import com.weltelor.x.base.XAct
import com.weltelor.x.common.audio.AudioPlayer
import com.weltelor.x.data.Audio
import com.garvolia.common.android.media.AudioPlayer.PlayState
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmOverloads

class MyVoiceLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_my_voice_view, this, true)
    }

    private var playbackDisposable: Disposable? = null

    private var onClickAction: (() -> Unit)? = null

    fun bindAudio(audio: Audio) {

        // Seconds are rounded up, so 2.1 becomes 3 and shows as 3 followed by two apostrophes; a
        // null duration leaves the text as the layout set it.
        val roundedUpSeconds = audio.duration?.let { Math.ceil(it) }
        val audioDuration = roundedUpSeconds?.let { it.toInt().toString() + "''" }
        audioDuration?.let { this.findViewById<TextView>(R.id.myVoiceDurationText).text = it }

        this.setOnClickListener {
            val url = audio.url
            if (url != null) {

                // The stopped and finished states start playback; any other state stops it.
                if (AudioPlayer.state == PlayState.stopped || AudioPlayer.state == PlayState.finished) {
                    val doorAnimation = findViewById<ImageView>(R.id.audioAnimator).drawable as AnimationDrawable
                    doorAnimation.start()
                    AudioPlayer.play(url)

                } else {
                    AudioPlayer.stop()
                }
            }
            // Runs after the play/stop toggle, and also when the clip has no URL.
            onClickAction?.invoke()

        }
        // Drops the previous subscription so rebinding a recycled view does not leave several
        // listeners updating it.
        this.playbackDisposable?.dispose()
        this.playbackDisposable = AudioPlayer.playerStateSubject.subscribe { state ->
            state?.let {
                when (it) {
                    PlayState.finished, PlayState.stopped -> {
                        val doorAnimation = findViewById<ImageView>(R.id.audioAnimator).drawable as AnimationDrawable
                        doorAnimation.stop()
                        val animation = findViewById<ImageView>(R.id.audioAnimator).drawable as AnimationDrawable
                        animation.selectDrawable(0)
                    }
                    else -> {
                    }
                }
            }
        }
        this.hostActivity.addDisposable(this.playbackDisposable!!)
    }

    fun setOnClickAction(onClickAction: () -> Unit) {
        this.onClickAction = onClickAction
    }

    val hostActivity: XAct
        get() = context as XAct

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.playbackDisposable?.dispose()
    }
}
