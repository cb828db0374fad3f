/*
 * Covers the store flow that a signed-in parent reaches from the home screen. Picking a child in
 * the dialog opens the vendor list, and each vendor row shows an icon picked for that vendor.
 * Tapping a row opens the same activity for that vendor, with the vendor id and the child passed
 * as extras. Robolectric records started activities instead of running them, so the first test
 * builds each next activity by hand from the intent that was recorded. The other two tests bind
 * VendorListAdapter directly, once for a vendor with no name and once for a click on a row that
 * has no adapter position.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.SignIn;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.adapter.VendorListAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.StoreVendor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** A parent opens the store from the home screen: the child's vendors, then a vendor's store. */
@RunWith(RobolectricTestRunner.class)
public class StoreVerticalViewActivityTest {
    private NewHomeActivity home;

    @Before
    public void setUp() throws Exception {
        freshServer();
        // The intent returned by SignIn.signIn for the parent becomes the home screen's launch
        // intent.
        home = Robolectric.buildActivity(NewHomeActivity.class, SignIn.signIn("parent1", "Parent@123")).setup().get();
    }

    /**
     * RecyclerView creates no child rows until it has been measured and laid out, so this forces a
     * 1080 by 1920 pass before it reads the child at index i.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    /**
     * Reads back which drawable resource the row's image was created from, so the checks compare
     * R.drawable ids, not bitmaps.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.itemImage)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The store loads its data asynchronously, so this waits until the message view holds any text
     * and then returns that text.
     */
    private static String message(StoreVerticalViewActivity store) throws Exception {
        TextView message = store.findViewById(R.id.storeMessage);
        waitFor(() -> message.getText().length() > 0);
        return message.getText().toString();
    }

    @Test
    public void theChildsVendorsShowWithTheirIconsAndAVendorOpensItsStore() throws Exception {
        home.findViewById(R.id.storeButton).performClick();
        // Picks the first child in the latest dialog; that click is what makes home start the
        // store activity used on the next line.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        StoreVerticalViewActivity store = Robolectric.buildActivity(StoreVerticalViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = store.findViewById(R.id.vendorList);
        // Waiting for the count to reach 3 lets the vendor fetch finish before any row is read.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Uniforms", ((TextView) row(list, 0).findViewById(R.id.vendorName)).getText().toString());
        assertEquals(R.drawable.shirt, icon(row(list, 0)));
        assertEquals(R.drawable.book, icon(row(list, 1)));
        assertEquals(R.drawable.shopping_cart, icon(row(list, 2)));

        row(list, 1).findViewById(R.id.parentLayout).performClick();
        Intent opened = shadowOf(store).getNextStartedActivity();
        assertEquals(5002L, opened.getLongExtra("vendor_id", 0));
        assertEquals(2001L, ((Child) opened.getSerializableExtra("child_details")).getId());
        // The vendor opened from row 1 shows its name, Textbooks, as the store message once its
        // data has loaded.
        assertEquals("Textbooks", message(Robolectric.buildActivity(StoreVerticalViewActivity.class, opened).setup().get()));

        // Copies the intent but swaps in a vendor id the server doesn't have, so the message
        // becomes the server error string instead of a name.
        StoreVerticalViewActivity unknown = Robolectric.buildActivity(StoreVerticalViewActivity.class,
                new Intent(opened).putExtra("vendor_id", 9999L)).setup().get();
        assertEquals(unknown.getString(R.string.error_occured_At_server_please_try_again), message(unknown));
    }

    @Test
    public void aVendorWithoutANameGetsTheShoppingCart() {
        StoreVendor nameless = new StoreVendor();
        VendorListAdapter adapter = new VendorListAdapter(new ArrayList<>(Arrays.asList(nameless)));
        // A bare FrameLayout is enough of a parent to inflate a holder without any RecyclerView.
        VendorListAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(R.drawable.shopping_cart, icon(holder.itemView));
    }

    @Test
    public void aRowTappedWhileTheListChangesOpensNothing() {
        VendorListAdapter adapter = new VendorListAdapter(new ArrayList<>(Arrays.asList(new StoreVendor())));
        // The callback throws, so the test passes only if the click never reaches it.
        adapter.setOnItemClick(id -> { throw new AssertionError("opened vendor " + id); });
        // A row that is not (or no longer) in the list has no adapter position.
        adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0).getParentLayout().performClick();
    }
}
