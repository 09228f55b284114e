/*
 * Plays a looping ringtone, with optional vibration, while holding a partial wake lock, through a
 * singleton. startRinging starts both, then schedules a timeout on the main thread that runs the
 * stop listener once and calls stop(). start() plays only the sound, with no vibration and no
 * timeout. stop() does nothing when idle. Otherwise it increments ringSession, so any pending
 * timeout from an earlier ring no longer matches, then releases the vibrator, the player and the
 * wake lock.
 */
package com.weltelor.x.dating.service;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.weltelor.app.R;
import com.weltelor.x.network.interceptor.HeaderInterceptor;
import com.garvolia.common.android.animation.AndroidUtils;
import com.garvolia.common.android.animation.BaseApplication;

import java.io.IOException;

public class CallRingManager {
    private static final String TAG = "tantanx:CallRingManager";
    private Vibrator vibrator;
    /**
     * Used with repeat index 0: wait 500 ms, vibrate 300 ms, wait 500 ms, vibrate 300 ms, then
     * loop from the start until cancel().
     */
    private static final long[] VIBRATE_PATTERN = new long[]{500L, 300L, 500L, 300L};
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private MediaPlayer mediaPlayer;
    private boolean playerStarted;
    private static final Uri ringtoneUri = Uri.parse("android.resource://" + BaseApplication.instance.getPackageName()
            + "/" + R.raw.ring_for_calling);
    private boolean active = false;
    private static final long TIMEOUT_MS = 120_000L;
    /**
     * Counts calls to stop(). A scheduled timeout only fires if the value it captured is still
     * current.
     */
    private int ringSession = 0;

    private static class InstanceHolder {
        private static CallRingManager instance = new CallRingManager();
    }

    private CallRingManager() {
        initServices();
    }

    public static CallRingManager getInstance() {
        return InstanceHolder.instance;
    }

    private void initServices() {
        telephonyManager = (TelephonyManager) BaseApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
        audioManager = (AudioManager) BaseApplication.instance.getSystemService(Context.AUDIO_SERVICE);
        powerManager = (PowerManager) BaseApplication.instance.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while ringing, even with the screen off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    public void startRinging(Long aTimeToCallEnd) {
        // The delay is the time left until the given end time, clamped. For example, 30 s ahead
        // gives 30000 ms, a time already past gives 50 ms, and 5 minutes ahead gives 120000 ms. A
        // null argument throws NullPointerException when it is unboxed.
        long delayMs = aTimeToCallEnd - HeaderInterceptor.Companion.getCurrentDate().getTime();
        if (delayMs <= 0) {
            delayMs = 50;
        } else if (delayMs > TIMEOUT_MS) {
            delayMs = TIMEOUT_MS;
        }
        wakeLock.acquire();
        active = true;
        startVibration();
        startPlayer();
        // Captures the session. If stop() runs before the delay ends, ringSession has moved on and
        // this timeout does nothing.
        final int session = ringSession;
        AndroidUtils.runOnMainThreadDelayed(() -> {
            if (session == ringSession) {
                onTimeout();
            }
        }, delayMs);
    }

    private void onTimeout() {
        // The stop listener runs at most once per setting, because it is cleared before stop().
        if (onStopListener != null) {
            onStopListener.run();
            onStopListener = null;
        }
        stop();
    }

    public void start() {
        // Unlike startRinging, this plays sound only and schedules no timeout, so only stop() ends
        // it.
        wakeLock.acquire();
        active = true;
        startPlayer();
    }

    private Runnable onStopListener;

    public void setOnStopListener(Runnable aOnStopListener) {
        onStopListener = aOnStopListener;
    }

    public void stop() {
        if (!active) {
            return;
        }
        ringSession++;
        stopVibration();
        stopPlayer();
        // The wake lock is reference counted by default. Turning that off before release means a
        // single release frees it even after several acquire() calls.
        wakeLock.setReferenceCounted(false);
        wakeLock.release();
        active = false;
    }

    private void startVibration() {
        // A non-null vibrator means vibration is already running, so a second vibrate call is
        // skipped.
        if (vibrator != null) {
            return;
        }
        vibrator = (Vibrator) BaseApplication.instance.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_PATTERN, 0);
    }

    private void stopVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void startPlayer() {
        // The flag keeps a second start from creating another player. stopPlayer clears it.
        if (playerStarted) {
            return;
        }
        playerStarted = true;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this::onPrepared);
        try {
            mediaPlayer.setDataSource(BaseApplication.instance, ringtoneUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .build();
                mediaPlayer.setAudioAttributes(audioAttributes);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            }
            // Preparation runs in the background, and playback begins in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // ignore
        }
    }

    private void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Checks the flag, so a prepare that completes after stopPlayer cleared it does not
            // start the sound.
            if (playerStarted && mediaPlayer != null) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    private void stopPlayer() {
        if (mediaPlayer != null) {
            try {
                // stop() can throw when the player is not prepared yet. The exception is caught so
                // that release() still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // ignore
            }
            mediaPlayer.release();
            mediaPlayer = null;
            playerStarted = false;
        }
    }
}
