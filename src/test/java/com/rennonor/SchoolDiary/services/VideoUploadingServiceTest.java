/*
 * Checks that a video picked on the signed-in home screen, with its message text, is uploaded by
 * VideoUploadingService. The test captures the service start intent, runs the service under
 * Robolectric until it stops itself, and reads the stub server's stored uploads and the title of
 * notification 23. The failure test builds service intents directly with the oldPath, newPath,
 * channelMessage and forUserId extras. It drives three failure paths: a missing source file, an
 * empty video and a stopped server. Each must end with the failure title and store nothing.
 */
package com.rennonor.SchoolDiary.services;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import stubs.schoolapi.SchoolApiServer;

/** A video picked on the home screen goes up with its message through VideoUploadingService. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadingServiceTest {
    /**
     * The id of the parent1 account signed in below; uploads are looked up under it.
     */
    private static final long PARENT = 1001L;
    private NewHomeActivity home;

    @Before
    public void signIn() throws Exception {
        freshServer();
        // The home screen is built with the intent SignIn.signIn returns.
        home = Robolectric.buildActivity(NewHomeActivity.class, SignIn.signIn("parent1", "Parent@123")).setup().get();
    }

    /**
     * Random bytes with a fixed seed of 7, so the content is the same on every run. Size 0 gives
     * an empty file.
     */
    private static File video(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(7).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Notifications are cleared first so notice() reads only this run's title. The service must
     * post foreground notification 23 and then stop itself.
     */
    private static VideoUploadingService run(Intent intent) throws Exception {
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        VideoUploadingService service = Robolectric.buildService(VideoUploadingService.class, intent).create().startCommand(0, 1).get();
        assertEquals(23, shadowOf(service).getLastForegroundNotificationId());
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private static String notice() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(23).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void pickedVideoLandsOnTheServerWithItsMessage() throws Exception {
        File picked = video("picked.mp4", 48 * 1024);
        // Cleared so the next started service is the upload, not one started while the screen was
        // set up.
        shadowOf(home).clearStartedServices();
        ((EditText) home.findViewById(R.id.videoMessage)).setText("Sports day rehearsal");
        home.findViewById(R.id.uploadVideoButton).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent upload = shadowOf(home).getNextStartedService();
        assertEquals(VideoUploadingService.class.getName(), upload.getComponent().getClassName());
        run(upload);

        // Exactly one upload is stored for the parent, carrying the message text, the mime type
        // "video/mp4" and a size equal to the picked file (48 × 1024 = 49152 bytes).
        List<String> stored = SchoolApiServer.videoUploads(PARENT);
        assertEquals(1, stored.size());
        JsonObject video = new JsonParser().parse(stored.get(0)).getAsJsonObject();
        assertEquals("Sports day rehearsal", video.getAsJsonObject("channelMessage").get("text").getAsString());
        assertEquals("video/mp4", video.get("mimeType").getAsString());
        assertEquals(48 * 1024, video.get("size").getAsInt());
        // The file at newPath exists after the run, so the service wrote its output there.
        assertTrue(new File(upload.getStringExtra("newPath")).isFile());
        assertEquals("Your video is uploaded.", notice());
    }

    @Test
    public void aVideoThatCannotBePreparedOrIsRefusedOrFindsTheServerDownEndsWithTheFailureNotice() throws Exception {
        ChannelMessage message = new ChannelMessage();
        message.setText("Art class");
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUploadingService.class)
                .putExtra("newPath", out.getPath()).putExtra("channelMessage", message).putExtra("forUserId", PARENT);

        // Each run gets a copy of the base intent, so only oldPath differs between the three
        // cases.
        run(new Intent(intent).putExtra("oldPath", "/nowhere/missing.mp4"));      // nothing to prepare
        assertEquals("Your video could not be uploaded.", notice());

        run(new Intent(intent).putExtra("oldPath", video("empty.mp4", 0).getPath()));   // the server refuses an empty video
        assertEquals("Your video could not be uploaded.", notice());

        // The finally block restarts the server so the final check and later tests can reach it.
        SchoolApiServer.stop();
        try {
            run(new Intent(intent).putExtra("oldPath", video("clip.mp4", 1024).getPath()));
            assertEquals("Your video could not be uploaded.", notice());
        } finally {
            SchoolApiServer.start();
        }
        // None of the three failed runs stored anything on the server.
        assertTrue(SchoolApiServer.videoUploads(PARENT).isEmpty());
    }
}
