/*
 * Follows AudioPlayer through one clip's lifetime by recording every state it emits.
 * ShadowMediaPlayer is given media info for the clip, and the main looper clock is advanced so
 * that preparation and playback complete. A second clip with no registered info is then played to
 * check that the player ends up stopped again.
 */
package com.garvolia.common.android.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvolia.common.android.media.AudioPlayer.PlayState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void clipGoesThroughItsStatesAndAFailedOneStops() {
        String clip = "/data/voice/1.mp3";
        // Registers a 2000 ms clip whose preparation takes 100 ms. Only paths registered this way
        // can be opened by the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 100));
        AudioPlayer player = new AudioPlayer(RuntimeEnvironment.getApplication());
        List<PlayState> states = new ArrayList<>();
        // The first recorded state is stopped, so a new subscriber receives the current state at
        // once.
        player.observeState().subscribe(states::add);

        player.play(clip);
        // 500 ms covers the 100 ms preparation. The later 3000 ms passes the 2000 ms end, which
        // gives finished before stop() emits stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.pause();
        player.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        player.stop();
        assertEquals(Arrays.asList(PlayState.stopped, PlayState.preparing, PlayState.playing, PlayState.paused,
                PlayState.playing, PlayState.finished, PlayState.stopped), states);

        // a clip that cannot be opened: reported, and the player is stopped again
        player.play("/data/voice/missing.mp3");
        // No media info exists for this path, so opening it fails. Idling delivers that failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayState.stopped, player.getPlayState());
    }
}
