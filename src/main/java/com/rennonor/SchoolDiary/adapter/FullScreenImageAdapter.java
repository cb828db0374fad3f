/*
 * Builds pager pages from media items and plays at most one audio clip through a single player
 * shared by all pages. Each page is inflated, added to the container and returned as its own key
 * in instantiateItem. isViewFromObject matches by identity, and destroyItem removes the page.
 * player and playingButton hold the clip that plays and the button showing it. play sets them, and
 * resetAudio releases and clears them. The audio button's listener, the player's completion and
 * the screen's own calls to resetAudio all stop playback that way.
 */
package com.rennonor.SchoolDiary.adapter;

import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MediaDetails;
import com.rennonor.SchoolDiary.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One page per media item: images are shown, audio clips get a play button (btnAudio) that starts
 * and stops the clip. Only one clip plays at a time; resetAudio() stops it.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private final FragmentActivity activity;
    private final ArrayList<MediaDetails> mediaList;
    /** Set when the page opened first is an audio clip that the screen starts on its own. */
    private final boolean initiate;
    /** Full-screen pages fit the whole image; otherwise it fills the page. */
    private final boolean isFullScreen;
    private MediaPlayer player;
    private ImageView playingButton;

    public FullScreenImageAdapter(FragmentActivity activity, ArrayList<MediaDetails> mediaList, boolean initiate, boolean isFullScreen) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.initiate = initiate;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MediaDetails item = mediaList.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.layout_fullscreen_image, container, false);
        ImageView imgDisplay = page.findViewById(R.id.imgDisplay);
        ImageView btnAudio = page.findViewById(R.id.btnAudio);
        // A null type becomes empty, matching neither branch. That page shows no image and hides
        // the audio button.
        String type = item.getType() == null ? "" : item.getType();
        imgDisplay.setScaleType(isFullScreen ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        // Matches by substring, so a type such as "image/jpeg" is decoded.
        if (type.contains("image")) {
            // The stream is closed by try-with-resources. RuntimeException is caught too, so a
            // null local url or a resolver SecurityException only logs and leaves the image empty.
            try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(item.getLocalUrl()))) {
                imgDisplay.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException | RuntimeException e) {
                Logger.errorLog("Image " + item.getFileName() + " cannot be shown: " + e);
            }
        }
        if (type.contains("audio")) {
            btnAudio.setVisibility(View.VISIBLE);
            btnAudio.setOnClickListener(v -> {
                // Tapping the clip that plays stops it. Tapping another one stops the current clip
                // and starts this one. resetAudio runs first in both cases, so two players never
                // overlap.
                boolean wasPlaying = playingButton == btnAudio;
                resetAudio();
                if (!wasPlaying) {
                    play(item, btnAudio);
                }
            });
        } else {
            btnAudio.setVisibility(View.GONE);
        }
        container.addView(page);
        return page;
    }

    private void play(MediaDetails item, ImageView button) {
        // create returns null when the clip cannot be prepared. playingButton then stays null and
        // the button keeps its play icon.
        player = MediaPlayer.create(activity, Uri.parse(item.getLocalUrl()));
        if (player == null) {
            return;
        }
        playingButton = button;
        button.setImageResource(android.R.drawable.ic_media_pause);
        // A clip that ends releases its player and shows its play icon again.
        player.setOnCompletionListener(mp -> resetAudio());
        player.start();
    }

    /** Stops the clip that plays, if any, and shows its play button again. */
    public void resetAudio() {
        // Fields are nulled, so a second call does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
        if (playingButton != null) {
            playingButton.setImageResource(android.R.drawable.ic_media_play);
            playingButton = null;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Only the view is removed. A clip started from this page keeps playing until resetAudio
        // runs.
        container.removeView((View) object);
    }
}
