/*
 * Keeps one lazily built media player per process, so callers can play or stop audio by URL and
 * watch its play state. ensurePlayer builds the player and its state stream together on first
 * access. PlayerStateListener taps that stream to cache the current state and to stop the player
 * once playback finishes.
 */
package com.weltelor.x.common.audio

import android.net.Uri
import com.weltelor.x.app.XApp
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.media.AudioPlayer as MediaPlayer
import com.garvolia.common.android.media.AudioPlayer.PlayState
import io.reactivex.Observable
import io.reactivex.functions.Consumer

object AudioPlayer {
    /**
     * Changes only through PlayerStateListener, which runs inside doOnNext, so it stays stopped
     * unless something subscribes to playerStateSubject.
     */
    private var _state: PlayState = PlayState.stopped

    private var _player: MediaPlayer? = null
    private var _playerStateSubject: Observable<PlayState>? = null

    val player: MediaPlayer
        get() {
            ensurePlayer()
            return _player!!
        }

    private object PlayerStateListener : Consumer<PlayState> {
        override fun accept(newState: PlayState) {
            if (_state === newState) {
                return
            }
            _state = newState
            when (newState) {
                PlayState.finished, PlayState.stopped -> {
                    _player?.stop()
                }
                else-> return
            }

        }
    }

    fun play(url: String) {
        ensurePlayer()
        if (_state !== PlayState.stopped) {
            _player?.stop()
        }
        var finalUrl = url
        if (finalUrl.startsWith("file")) {
            finalUrl = Uri.parse(finalUrl).path!!
        }
        _player?.play(XApp.getProxyUrl(finalUrl))
    }

    fun stop() {
        if (_state !== PlayState.stopped) {
            _player?.stop()
        }
    }

    val playerStateSubject: Observable<PlayState>
        get() {
            ensurePlayer()
            return _playerStateSubject!!
        }

    val state: PlayState
        get() = _state

    private fun ensurePlayer() {
        if (_player == null) {
            _player = MediaPlayer(BaseApplication.instance)
            _playerStateSubject = _player?.observeState()?.doOnNext(PlayerStateListener)
        }
    }
}
