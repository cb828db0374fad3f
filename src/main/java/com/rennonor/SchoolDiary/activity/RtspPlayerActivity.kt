/*
 * Plays the stream named by the "url" extra full screen, trying the platform VideoView first and
 * switching to LibVLC drawing on a SurfaceView when VideoView reports an error. A progress spinner
 * runs until VideoView is prepared, or whenever the VLC media is opening. The screen finishes when
 * either player reaches the end of the stream, and also as soon as it is paused. onDestroy
 * releases the VLC player and engine only if the fallback created them.
 */
package com.rennonor.SchoolDiary.activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle

import com.rey.material.widget.ProgressView
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.util.Logger

import java.util.ArrayList

import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media

class RtspPlayerActivity: AppCompatActivity() {
    lateinit var progressView: ProgressView
    lateinit var libVLC: LibVLC
    /**
     * Fully qualified because android.media.MediaPlayer is imported for the VideoView listeners.
     */
    lateinit var mediaPlayer: org.videolan.libvlc.MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rtsp_player)

        progressView = this.findViewById<ProgressView>(R.id.progressView)

        supportActionBar?.hide()

        // The system UI flags are applied only on Jelly Bean and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            val decorView = window.decorView
            // Immersive fullscreen: hide the status and navigation bars.
            val uiOptions = (View.SYSTEM_UI_FLAG_IMMERSIVE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            decorView.systemUiVisibility = uiOptions
        }

        progressView.start()
        progressView.visibility = View.VISIBLE

        val url = intent.getStringExtra("url")
        Logger.logger("URL: $url")

        val videoView = findViewById<VideoView>(R.id.videoView)
        videoView.setVideoURI(Uri.parse(url))
        // Returning true marks the error as handled, so VideoView does not go on to call the
        // completion listener, which would finish the screen before VLC gets to play.
        findViewById<VideoView>(R.id.videoView).setOnErrorListener(MediaPlayer.OnErrorListener { _, _, _ ->
            Logger.logger("VideoView: On Error")
            val videoViewContainer = findViewById<LinearLayout>(R.id.videoViewContainer)
            videoViewContainer.visibility = View.GONE
            val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
            surfaceView.visibility = View.VISIBLE
            startVlc()
            true
        })
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener(MediaPlayer.OnPreparedListener { _ ->
            progressView.visibility = View.GONE
            progressView.stop()
        })
        findViewById<VideoView>(R.id.videoView).setOnCompletionListener(MediaPlayer.OnCompletionListener { _ ->
            Logger.logger("VideoView: On Complete")
            // The toast uses the application context so that it is still shown while this activity
            // finishes.
            finish()
            Toast.makeText(application, "Stream ended or an error occurred!", Toast.LENGTH_SHORT).show()
        })

        findViewById<VideoView>(R.id.videoView).start()
    }

    fun startVlc() {
        val videoViewContainer = findViewById<LinearLayout>(R.id.videoViewContainer)
        videoViewContainer.visibility = View.GONE
        val surfaceView = findViewById<SurfaceView>(R.id.surfaceView)
        surfaceView.visibility = View.VISIBLE

        var options: ArrayList<String> = ArrayList()
        options.add(":fullscreen")
        // Makes VLC carry the RTSP stream over TCP; ":fullscreen" is given both to the engine here
        // and to the media below.
        options.add("--rtsp-tcp")

        libVLC = LibVLC(this, options)
        mediaPlayer = org.videolan.libvlc.MediaPlayer(libVLC)

        val vout: IVLCVout = mediaPlayer.getVLCVout()

        // The display size is given to the video output, and the surface is set before attachViews
        // binds the output to it.
        val width = windowManager.defaultDisplay.width;
        val height = windowManager.defaultDisplay.height;
        vout.setWindowSize(width, height);
        vout.setVideoView(findViewById<SurfaceView>(R.id.surfaceView));
        vout.attachViews();

        val url = intent.getStringExtra("url")
        val videoMedia = Media(libVLC, Uri.parse(url))
        // Works from the media's current state rather than from the event itself: Opening shows
        // the spinner once, guarded by its visibility, Ended closes the screen, and any other
        // state hides the spinner.
        videoMedia.setEventListener { event: Media.Event ->
            Logger.logger("VLCStatus " + videoMedia.state);
            if (videoMedia.state == Media.State.Opening) {
                if (progressView.visibility == View.GONE) {
                    progressView.start()
                    progressView.visibility = View.VISIBLE
                    Logger.logger("VLCStatus started")
                }
            } else if (videoMedia.state == Media.State.Ended) {
                //If in foreground, Show Toast
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    Toast.makeText(
                        application,
                        "Stream ended or an error occurred!",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                finish()
            } else {
                if (progressView.visibility != View.GONE) {
                    progressView.visibility = View.GONE
                    progressView.stop()
                    Logger.logger("VLCStatus stopped")
                }
            }
        };
        videoMedia.addOption(":fullscreen");

        mediaPlayer.setMedia(videoMedia);
        mediaPlayer.play();
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen ends playback instead of resuming it later.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // VLC runs only after a VideoView error; its player and engine end with the screen.
        if (::mediaPlayer.isInitialized) {
            // Stops the player, detaches it from the surface and releases it before releasing the
            // LibVLC engine that created it.
            mediaPlayer.stop()
            mediaPlayer.getVLCVout().detachViews()
            mediaPlayer.release()
            libVLC.release()
        }
    }
}
