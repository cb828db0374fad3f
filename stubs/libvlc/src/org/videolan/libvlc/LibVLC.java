// Stand-in for libVLC (org.videolan.android:libvlc-all), whose native libraries cannot load under
// Robolectric. Only the members the app calls; it plays nothing: see MediaPlayer.play().
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The engine instance, made with the command-line options the app passes. */
public class LibVLC {
    private final Context context;
    private final List<String> options;
    private boolean released;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options == null ? new ArrayList<String>() : new ArrayList<>(options);
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
