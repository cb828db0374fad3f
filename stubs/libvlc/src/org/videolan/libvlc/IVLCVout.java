// Stand-in for libVLC's video output (see LibVLC.java): it remembers the view and size it is given,
// and whether the view is attached.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {
    void setWindowSize(int width, int height);

    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews();

    void detachViews();

    boolean areViewsAttached();
}
