package com.garvolia.common.android.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

import com.garvolia.common.android.animation.BaseApplication;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Plays one audio clip at a time from a file path or a (file, content or http) uri, and publishes its state: preparing
 * while the clip loads, playing, paused, finished at its end, stopped once released.
 */
public class AudioPlayer {

    public enum PlayState {
        preparing, playing, paused, finished, stopped
    }

    private final Context context;
    private final BehaviorSubject<PlayState> state = BehaviorSubject.createDefault(PlayState.stopped);
    private MediaPlayer player;

    public AudioPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Stops the current clip and starts the new one once it is prepared. A clip that cannot be
     * opened is reported and leaves the player stopped.
     */
    public void play(String url) {
        stop();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        mediaPlayer.setOnPreparedListener(mp -> {
            if (player == mp) {
                mp.start();
                state.onNext(PlayState.playing);
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (player == mp) {
                state.onNext(PlayState.finished);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            BaseApplication.me.reportError(new IllegalStateException(
                    "MediaPlayer error " + what + "/" + extra + " playing " + url));
            if (player == mp) {
                stop();
            }
            return true;
        });
        try {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            state.onNext(PlayState.preparing);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            BaseApplication.me.reportError(e);
            stop();
        }
    }

    public void pause() {
        if (player != null && state.getValue() == PlayState.playing) {
            player.pause();
            state.onNext(PlayState.paused);
        }
    }

    /**
     * Goes on with a paused clip.
     */
    public void start() {
        if (player != null && state.getValue() == PlayState.paused) {
            player.start();
            state.onNext(PlayState.playing);
        }
    }

    public void stop() {
        MediaPlayer mediaPlayer = player;
        player = null;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // never prepared: there is nothing to stop
            }
            mediaPlayer.release();
        }
        if (state.getValue() != PlayState.stopped) {
            state.onNext(PlayState.stopped);
        }
    }

    public PlayState getPlayState() {
        return state.getValue();
    }

    /**
     * The current state, then each change.
     */
    public Observable<PlayState> observeState() {
        return state.hide();
    }

    public Observable<PlayState> stateObservable() {
        return observeState();
    }
}
