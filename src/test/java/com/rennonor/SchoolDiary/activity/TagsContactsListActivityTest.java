/*
 * Tests the recipients picker. Opening the home screen syncs a user's contacts and tags into that
 * user's SQLite database, and the picker's two pages list them according to the user's role. A
 * shared search bar narrows the page that is current. Shares sent to the picker are routed by
 * role: a teacher's file share goes on to the channel list and the picker closes, while shared
 * text, a parent's photo, or an unreadable PDF leaves the picker open. actAs sets the user state
 * without a sign-in, and open waits until both page fragments exist before any test reads rows.
 */
package com.rennonor.SchoolDiary.activity;

import static android.os.Looper.getMainLooper;
import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.SignIn.signIn;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ExternalShareChannelListActivity;
import com.rennonor.SchoolDiary.async.ContactHandlerTask;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.ContactFragment;
import com.rennonor.SchoolDiary.fragments.TagFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** The recipients picker as a signed-in user reaches it: from the home screen, or with a share. */
@RunWith(RobolectricTestRunner.class)
public class TagsContactsListActivityTest {
    /**
     * This must be the user id that teacher1 signs in as, because the sync waits look in
     * db(TEACHER).
     */
    private static final long TEACHER = 1003L;

    @Before
    public void setUp() {
        freshServer();
    }

    /** The signed-in user's state that the picker reads, as a sign-in leaves it. */
    private static void actAs(long userId, String role) {
        // The role is pasted into the JSON without escaping, so it must hold no double quote. The
        // ignoreRoles list is empty, so no role is hidden for these users.
        PreferenceManagerKt.INSTANCE.setAuthorization("token", userId, AppRennonor.getAppContext());
        UserPreferenceManager.Companion.forUser(userId).setCurrentUser(
                new Gson().fromJson("{\"role\":\"" + role + "\",\"ignoreRoles\":[]}", UserResponse.class));
    }

    private static SqliteHelper.DatabaseHandler db(long userId) {
        // Each user id has its own database, so a parent's data and a teacher's data stay apart.
        return AppRennonor.getSqliteHelper(userId).mOpenHelper;
    }

    private static TagsContactsListActivity open(Intent intent) throws Exception {
        TagsContactsListActivity picker = Robolectric.buildActivity(TagsContactsListActivity.class, intent).setup().get();
        // The pager adapter and its two fragments, contacts and tags, arrive after setup, so rows
        // cannot be read until both exist.
        waitFor(() -> ((ViewPager) picker.findViewById(R.id.viewPager)).getAdapter() != null
                && picker.getSupportFragmentManager().getFragments().size() == 2);
        return picker;
    }

    private static TagsContactsListActivity openFromHome(Intent homeIntent) throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, homeIntent).setup().get();
        home.findViewById(R.id.contactsButton).performClick();
        // The contacts button only starts the picker; its intent is taken from the home screen and
        // built here.
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** The names that a page's rows show. */
    private static List<String> rows(TagsContactsListActivity picker, Class<? extends Fragment> page) {
        // Idling the main looper first lets pending filter results and adapter updates land.
        shadowOf(getMainLooper()).idle();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                ListView list = f.getView().findViewById(R.id.recipientsList);
                List<String> names = new ArrayList<>();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    // Each row view is built fresh by getView with no convertView, so reading does
                    // not depend on the list having been laid out.
                    names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtTagName)).getText().toString());
                }
                return names;
            }
        }
        // Reached when no fragment of that class is attached, for example before open() has
        // finished waiting.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /**
     * The page is selected before typing, since the tests expect the shared search bar to filter
     * the page that is shown when the text changes.
     */
    private static void search(TagsContactsListActivity picker, int page, String text) {
        ((ViewPager) picker.findViewById(R.id.viewPager)).setCurrentItem(page);
        ((EditText) picker.findViewById(R.id.searchBar)).setText(text);
    }

    @Test
    public void teacherOpensPickerWithTheSchoolsContactsAndTagsAndSearchNarrowsEachPage() throws Exception {
        Intent home = signIn("teacher1", "Teach@123");
        // Opening the home screen starts the sync; the picker opens only once the local database
        // holds 3 tags and 4 children, or it would show partial lists.
        Robolectric.buildActivity(NewHomeActivity.class, home).setup();
        waitFor(() -> db(TEACHER).getAllTag().size() == 3 && db(TEACHER).getAllChildren().size() == 4);
        TagsContactsListActivity picker = openFromHome(home);

        // The school's children come first; parents (role "user") are left out; the teacher's ignored roles hide the driver.
        assertEquals(Arrays.asList("Anya Rao", "Dev Patel", "Kabir Rao", "Zoya Khan", "Lata Desai", "Leela Nair", "Vikram Mehta"),
                rows(picker, ContactFragment.class));
        // The tags keep their own order, with the staff tag after the two grade tags.
        assertEquals(Arrays.asList("Grade 3 B parents", "Grade 4 A parents", "All staff"), rows(picker, TagFragment.class));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tabs).getVisibility());

        // Matching ignores case: an uppercase query and a lowercase one both find mixed-case
        // names.
        search(picker, 0, "VIK");
        assertEquals(Arrays.asList("Vikram Mehta"), rows(picker, ContactFragment.class));
        search(picker, 1, "grade");
        assertEquals(Arrays.asList("Grade 3 B parents", "Grade 4 A parents"), rows(picker, TagFragment.class));

        // A contact added on the server comes in with the next sync, when the home screen opens again.
        boolean[] added = new boolean[1];
        // Adds a teacher on the server; the picker does not see it until the next sync copies it
        // into the local database.
        new ContactHandlerTask.ContactUpdate(new CustomListener.ResponseListener() {
            @Override public void onSuccess(String body, long id) { added[0] = true; }
            @Override public void onError(String reason, long id) { }
        }, "{\"firstName\":\"Tara\",\"lastName\":\"Das\",\"role\":\"teacher\"}", TEACHER).execute();
        waitFor(() -> added[0]);
        Robolectric.buildActivity(NewHomeActivity.class, home).setup();
        // UserInfo now has eight rows, one more than the seven names listed before, and the new
        // teacher is sorted among the staff by name rather than appended at the end.
        waitFor(() -> db(TEACHER).getAllContacts("SELECT * FROM UserInfo").size() == 8);
        assertEquals(Arrays.asList("Anya Rao", "Dev Patel", "Kabir Rao", "Zoya Khan", "Lata Desai", "Leela Nair", "Tara Das", "Vikram Mehta"),
                rows(openFromHome(home), ContactFragment.class));
    }

    @Test
    public void parentGetsNoTabsAndOnlyStaffOutsideTheIgnoredRoles() throws Exception {
        Intent home = signIn("parent1", "Parent@123");
        Robolectric.buildActivity(NewHomeActivity.class, home).setup();
        // The parent's database belongs to id 1001 and holds five contacts after sync, of which
        // the picker lists four staff.
        waitFor(() -> db(1001L).getAllContacts("SELECT * FROM UserInfo").size() == 5);
        TagsContactsListActivity picker = openFromHome(home);

        // A parent gets no tabs, and the tags page exists but is empty.
        assertEquals(View.GONE, picker.findViewById(R.id.tabs).getVisibility());
        assertEquals(Arrays.asList("Lata Desai", "Leela Nair", "Meera Iyer", "Vikram Mehta"), rows(picker, ContactFragment.class));
        assertEquals(Arrays.asList(), rows(picker, TagFragment.class));
    }

    @Test
    public void sharesGoToTheChannelListForTeachersAndIntoTheMessageForParents() throws Exception {
        // actAs is used instead of signIn because only the stored role and id matter for routing a
        // share.
        actAs(TEACHER, "teacher");
        Uri pdf = Uri.parse("content://documents/report.pdf");
        TagsContactsListActivity single = Robolectric.buildActivity(TagsContactsListActivity.class,
                new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf)).setup().get();
        Intent next = shadowOf(single).getNextStartedActivity();
        assertEquals(ExternalShareChannelListActivity.class.getName(), next.getComponent().getClassName());
        // The PDF Uri is passed on as a string extra, and the flags must be exactly these two.
        assertEquals(pdf.toString(), next.getStringExtra("PDF"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(single.isFinishing());

        ArrayList<Uri> songs = new ArrayList<>(Arrays.asList(Uri.parse("content://media/1"), Uri.parse("content://media/2")));
        TagsContactsListActivity multiple = Robolectric.buildActivity(TagsContactsListActivity.class,
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/mpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, songs)).setup().get();
        // Several shared audio files are passed on as a list under the multipleAudios extra.
        assertEquals(songs, shadowOf(multiple).getNextStartedActivity().getParcelableArrayListExtra("multipleAudios"));
        // Shared text has no channel to go to: the teacher picks recipients for a message that holds it.
        TagsContactsListActivity text = open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bus 4 is late"));
        // Read by reflection from the picker's wallResponse field, which holds the message being
        // prepared.
        assertEquals("Bus 4 is late", ((WallResponse) ReflectionHelpers.getField(text, "wallResponse")).getText());

        // A parent picks recipients for a shared photo: it is made into a JPEG in the app's image folder.
        actAs(1001L, "user");
        Uri photo = Uri.parse("content://media/external/images/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO builds a 40 by 30 PNG on the JVM, and the content resolver shadow serves its
        // bytes for the photo Uri.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(AppRennonor.getAppContext().getContentResolver()).registerInputStreamSupplier(photo,
                () -> new ByteArrayInputStream(png.toByteArray()));
        File images = new File(Environment.getExternalStorageDirectory() + FileUtils.MEDIA_DIR);
        // The folder may not exist before the first share, in which case the count starts at 0.
        int before = images.exists() ? images.list().length : 0;
        TagsContactsListActivity parent = open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, photo));
        assertNull(shadowOf(parent).getNextStartedActivity());
        assertFalse(parent.isFinishing());
        // Exactly one new file appears in the image folder: the shared PNG saved as a JPEG.
        assertEquals(before + 1, images.list().length);
        // A shared PDF that cannot be read leaves the message without a file.
        assertFalse(open(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, pdf)).isFinishing());
    }
}
