// Stand-in for libVLC's Media (see LibVLC.java): a source with options, a state and an event listener.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    /** The states of libVLC's media, with libVLC's numbers. */
    public static class State {
        public static final int NothingSpecial = 0;
        public static final int Opening = 1;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int Ended = 6;
        public static final int Error = 7;
    }

    public static class Event {
        public static final int StateChanged = 5;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<String> options = new ArrayList<>();
    private EventListener listener;
    private int state = State.NothingSpecial;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    /** Moves to a new state and tells the listener, as libVLC does on the main thread. */
    void setState(int state) {
        this.state = state;
        if (listener != null) {
            listener.onEvent(new Event(Event.StateChanged));
        }
    }
}
