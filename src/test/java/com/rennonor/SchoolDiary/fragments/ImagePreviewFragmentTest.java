/*
 * Drives the home screen's photo picker and checks the full-screen preview it opens. The test
 * clicks the photos button, captures the picker intent and returns three PNG files as ClipData. It
 * then finds the ImagePreviewFragment under the "preview" tag. The tests check the pager's page
 * count and the "n/total" counter as pages change, that clicking the counter removes the fragment,
 * and that recreating the activity leaves no preview behind. The main looper is idled after each
 * result and click so pending fragment work has run before a lookup.
 */
package com.rennonor.SchoolDiary.fragments;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** Photos picked on the home screen open full screen, page with a counter, and close on the counter. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewFragmentTest {

    /**
     * Writes an 8×8 ARGB bitmap as a PNG into the cache dir and returns its file Uri, giving the
     * picker result a real image file.
     */
    private static Uri photo(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Picks three photos on the home screen, as the picker hands them back. */
    private static ActivityController<NewHomeActivity> pickThreePhotos() throws Exception {
        freshServer();
        ActivityController<NewHomeActivity> controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
        NewHomeActivity home = controller.get();
        home.findViewById(R.id.photosButton).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        // The first Uri goes into the ClipData constructor and the other two are added as items,
        // making three items in the multi-select form.
        ClipData clip = ClipData.newRawUri("photos", photo(home, "one.png"));
        clip.addItem(new ClipData.Item(photo(home, "two.png")));
        clip.addItem(new ClipData.Item(photo(home, "three.png")));
        Intent result = new Intent();
        result.setClipData(clip);
        // Delivers the result to the activity as the picker would, with RESULT_OK and the clip
        // attached.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, result);
        // Idling runs the posted work that adds the preview fragment before the test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void pagesThroughThreePickedPhotos() throws Exception {
        NewHomeActivity home = pickThreePhotos().get();
        ImagePreviewFragment preview = (ImagePreviewFragment) home.getSupportFragmentManager().findFragmentByTag("preview");
        ViewPager pager = preview.requireView().findViewById(R.id.pager);
        TextView counter = preview.requireView().findViewById(R.id.txtPicNumber);
        // The counter is 1-based while the pager index is 0-based, so page 0 shows "1/3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1/3", counter.getText().toString());

        pager.setCurrentItem(1, false);
        assertEquals("2/3", counter.getText().toString());
        pager.setCurrentItem(2, false);
        assertEquals("3/3", counter.getText().toString());

        counter.performClick();
        // Idling lets the removal commit before checking that the tag is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("preview"));
    }

    @Test
    public void reCreatingTheScreenClosesThePreviewInsteadOfCrashing() throws Exception {
        ActivityController<NewHomeActivity> controller = pickThreePhotos();
        // recreate takes the activity through destroy and create with its saved state. Afterwards
        // no preview fragment may remain.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("preview"));
    }
}
