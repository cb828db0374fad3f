// Stand-in for libVLC's MediaPlayer (see LibVLC.java). There is no engine here, so a stream never
// plays: play() takes the media through Opening to Error and Ended on the main thread, as libVLC
// reports a stream it cannot open.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

public class MediaPlayer {
    private final LibVLC libVLC;
    private final Vout vout = new Vout();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Media media;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void play() {
        final Media playing = media;
        if (playing == null) {
            return;
        }
        handler.post(() -> {
            playing.setState(Media.State.Opening);
            playing.setState(Media.State.Error);
            playing.setState(Media.State.Ended);
        });
    }

    /** Stops playing: the states that play() would still report are dropped. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }

    /** Remembers where the video would be drawn. */
    static class Vout implements IVLCVout {
        SurfaceView view;
        int width, height;
        boolean attached;

        @Override
        public void setWindowSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            view = videoSurfaceView;
        }

        @Override
        public void attachViews() {
            attached = view != null;
        }

        @Override
        public void detachViews() {
            attached = false;
        }

        @Override
        public boolean areViewsAttached() {
            return attached;
        }
    }
}
