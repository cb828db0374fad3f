/*
 * Puts UsersListAdapter into a real RecyclerView inside a bare activity and checks what a
 * submitted list renders. The first row shows the user's trimmed name, role and school. The entry
 * with id -1 and null fields reports view type 0 and its row holds the card content view.
 * submitList applies the list asynchronously, so the main looper is idled before the list is
 * measured and laid out; only then do rows exist to read and click.
 */
package com.rennonor.SchoolDiary.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.services.models.UserVariantBasicResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import kotlin.Unit;

/** The user rows as a list that hands the adapter its list shows them, placeholders included. */
@RunWith(RobolectricTestRunner.class)
public class UsersListAdapterTest {

    @Test
    public void rowsShowTheUsersAPlaceholderForNegativeIdsAndATapHandsOnTheRowsUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        UsersListAdapter adapter = new UsersListAdapter();
        // A one-slot array lets the lambda record the clicked user, since a lambda may only
        // capture effectively final locals.
        UserVariantBasicResponse[] clicked = new UserVariantBasicResponse[1];
        adapter.setOnClick(user -> {
            clicked[0] = user;
            // The click callback is a Kotlin function type, so the lambda has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        list.setAdapter(adapter);
        // The spaces around the name make the first assertion below prove that the row trims it.
        UserVariantBasicResponse teacher = new UserVariantBasicResponse(1003L, "  Meera Iyer ", "teacher", "Greenfield Public School");
        adapter.submitList(Arrays.asList(teacher, new UserVariantBasicResponse(-1L, null, null, null)));
        // Runs the work that submitList queued on the main looper, so the adapter holds both items
        // before layout.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        View row = list.getChildAt(0);
        assertEquals("Meera Iyer", ((TextView) row.findViewById(R.id.userName)).getText().toString());
        assertEquals("teacher", ((TextView) row.findViewById(R.id.userRole)).getText().toString());
        assertEquals("Greenfield Public School", ((TextView) row.findViewById(R.id.schoolName)).getText().toString());
        assertEquals(0, adapter.getItemViewType(1));
        assertEquals(R.id.userCardContent, list.getChildAt(1).findViewById(R.id.userCardContent).getId());

        row.performClick();
        // assertSame requires the callback to receive the very object that was submitted, not an
        // equal copy.
        assertSame(teacher, clicked[0]);
    }
}
