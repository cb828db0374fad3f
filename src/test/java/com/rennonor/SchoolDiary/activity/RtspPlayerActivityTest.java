/*
 * Tests the live view screen as the home screen starts it with a typed stream address. The
 * VideoView plays the stream first, and an error hands playback to VLC on a surface view. The
 * stream's end, an error, or leaving the screen finishes the screen. openFromHome builds the
 * screen before each test and keeps its controller and the VideoView's shadow, whose listeners the
 * tests call directly.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.rennonor.SchoolDiary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The live view, opened from the home screen with a camera's stream address. */
@RunWith(RobolectricTestRunner.class)
public class RtspPlayerActivityTest {
    private static final String STREAM = "rtsp://camera.daycare.example/live/room1";
    private ActivityController<RtspPlayerActivity> controller;
    private RtspPlayerActivity player;
    private ShadowVideoView video;

    @Before
    public void openFromHome() {
        freshServer();
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((EditText) home.findViewById(R.id.streamUrl)).setText(STREAM);
        home.findViewById(R.id.liveViewButton).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RtspPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The controller is kept so that a test can drive pause, stop and destroy.
        controller = Robolectric.buildActivity(RtspPlayerActivity.class, started).setup();
        player = controller.get();
        video = shadowOf((VideoView) player.findViewById(R.id.videoView));
    }

    @Test
    public void playsTheStreamThenVlcTakesOverOnErrorAndClosesWithTheMessage() {
        assertEquals(STREAM, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressView).getVisibility());

        // Returning true marks the error as handled, so the VideoView does not go on to its
        // completion listener; the screen swaps the video container for the surface.
        assertTrue(video.getOnErrorListener().onError(null, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        assertEquals(View.GONE, player.findViewById(R.id.videoViewContainer).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.surfaceView).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();   // the stand-in cannot open the stream: Opening, Error, Ended
        assertTrue(player.isFinishing());
        assertEquals("Stream ended or an error occurred!", ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();   // VLC ends with the screen
        // After destroy, the views are detached, and both the player and the library report
        // themselves released.
        assertFalse(player.getMediaPlayer().getVLCVout().areViewsAttached());
        assertTrue(player.getMediaPlayer().isReleased());
        assertTrue(player.getLibVLC().isReleased());
    }

    @Test
    public void theEndOfTheStreamAndLeavingTheScreenCloseIt() {
        // Preparing the video hides the progress view that has shown since start.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progressView).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        assertEquals("Stream ended or an error occurred!", ShadowToast.getTextOfLatestToast());

        // This instance is built with only a url extra, and pausing it is enough to finish it.
        RtspPlayerActivity other = Robolectric.buildActivity(RtspPlayerActivity.class,
                new Intent().putExtra("url", STREAM)).setup().pause().get();
        assertTrue(other.isFinishing());
    }
}
