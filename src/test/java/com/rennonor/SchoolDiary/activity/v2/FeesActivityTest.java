/*
 * Robolectric tests of a parent's fees screen. The screen is opened from home for a picked child,
 * lists fees in a grid with a total, switches academic years, and pays through the Atom gateway
 * screen, which can end on a thank-you screen. home signs in through the login form; openFees taps
 * Fees, picks a child, builds FeesActivity and keeps its controller so that reload can pause and
 * resume it. tick, payWith and atomScreen then drive the grid, the pay menu and the gateway screen
 * in that order. The scripted Atom answer and the stub server's running state carry across steps,
 * so tearDown clears the answer and restarts the server for the next test.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.AppTestSupport.freshServer;
import static com.rennonor.SchoolDiary.SignIn.signIn;
import static com.rennonor.SchoolDiary.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.NewHomeActivity;
import com.rennonor.SchoolDiary.async.FeesTask;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.atom.AtomPaymentPage;
import stubs.schoolapi.SchoolApiServer;

/** A parent's fees from the home screen, paying them through the Atom gateway, and the thank-you screen. */
@RunWith(RobolectricTestRunner.class)
public class FeesActivityTest {
    /**
     * Positions of the two children in the home screen's picker dialog.
     */
    private static final int ANYA = 0, KABIR = 1;
    /**
     * Kept so that reload and the last test can pause and resume the same FeesActivity instance.
     */
    private ActivityController<FeesActivity> controller;
    private FeesActivity fees;

    @Before
    public void setUp() {
        freshServer();
    }

    @After
    public void tearDown() {
        AtomPaymentPage.setAnswer(null);
        // Tests that stop the server rely on this to bring it back.
        SchoolApiServer.start();
    }

    /** Signs in as parent1 through the login form and opens the home screen it starts. */
    private NewHomeActivity home() throws Exception {
        return Robolectric.buildActivity(NewHomeActivity.class, signIn("parent1", "Parent@123")).setup().get();
    }

    /** Home, Fees, then the child picked from the parent's children; waits for the first load. */
    private void openFees(NewHomeActivity home, int child) throws Exception {
        home.findViewById(R.id.feesButton).performClick();
        // The child is chosen by its position in the picker, ANYA or KABIR.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(child);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FeesActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(FeesActivity.class, intent).setup();
        fees = controller.get();
        // The wait ends on whichever comes first, so it also returns when loading finishes without
        // the grid getting an adapter.
        waitFor(() -> grid().getAdapter() != null || fees.findViewById(R.id.progressView).getVisibility() != View.VISIBLE);
    }

    private GridView grid() {
        return fees.findViewById(R.id.gridview);
    }

    private String total() {
        return ((TextView) fees.findViewById(R.id.tvTotalAmount)).getText().toString();
    }

    private Payment fee(int position) {
        return (Payment) grid().getAdapter().getItem(position);
    }

    /** Ticks one fee's row, as a tap on its check box does. */
    private void tick(int position) {
        // getView with a null convertView inflates a fresh row bound to that position; clicking
        // its check box goes through the row's own listener.
        ListAdapter adapter = grid().getAdapter();
        ((CheckBox) adapter.getView(position, null, grid()).findViewById(R.id.feeCheckBox)).performClick();
    }

    /** Reloads the fees as coming back to the screen does. */
    private void reload() throws Exception {
        ListAdapter before = grid().getAdapter();
        // Pausing and resuming triggers a new load; the wait compares adapter identity, so it
        // relies on each load setting a new adapter instance.
        controller.pause().resume();
        waitFor(() -> grid().getAdapter() != before);
    }

    /** Pay, then the gateway with this name in the list the server offers; returns the screen it opens. */
    private Intent payWith(String gateway) throws Exception {
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        // The gateway list arrives asynchronously, so this waits until the dialog has items before
        // reading them.
        waitFor(() -> shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems().length > 0);
        AlertDialog gateways = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (CharSequence name : shadowOf(gateways).getItems()) {
            names.add(name.toString());
        }
        assertEquals(List.of("ATOM"), names);   // the fee gateways, not those of the user's record
        // indexOf would give -1 for an unknown name, but the assertion above has already checked
        // that the list is exactly ATOM.
        shadowOf(gateways).clickOnItem(names.indexOf(gateway));
        return shadowOf(fees).getNextStartedActivity();
    }

    private AtomPaymentGatewayActivity atomScreen(Intent intent) throws Exception {
        AtomPaymentGatewayActivity atom = Robolectric.buildActivity(AtomPaymentGatewayActivity.class, intent).setup().get();
        // The gateway screen is ready once pay is enabled, or once it has shown a status message
        // instead.
        waitFor(() -> atom.findViewById(R.id.payButton).isEnabled() || text(atom, R.id.statusText).length() > 0);
        return atom;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeOpensTheChildsFeesOfTheCurrentYearAndThePickerSwitchesYears() throws Exception {
        NewHomeActivity home = home();
        // This seeds the cached fees with an empty current year for child 2001; the assertions
        // below expect three fees totalling 34500, so the screen must load past this cache.
        UserPreferenceManager.Companion.forUser(1001L, home).setFeesChild(   // a cached year that had no fees yet
                "[{childId: 2001, academicYear: {id: 12, label: '2024-2025', currentYear: true}, payments: []}]");
        openFees(home, ANYA);
        assertEquals("Total fees Rs. 34500.0", total());
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals("Tuition fee term 2", fee(1).getName());
        assertEquals(15000.0, fee(1).getAmount(), 0);
        assertTrue(fee(0).isPaid());

        shadowOf(fees).clickMenuItem(R.id.action_calendar);
        // The year picker is an AppCompat dialog, unlike the framework AlertDialog used for the
        // child and gateway pickers.
        ListView years = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("2023-2024", years.getAdapter().getItem(0).toString());
        // Position 0 is 2023-2024; picking it replaces the grid with that year's single fee of
        // 12000.
        years.performItemClick(null, 0, 0);
        assertEquals("Total fees Rs. 12000.0", total());
        assertEquals("Tuition fee term 1", fee(0).getName());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void atomPaymentThatTheGatewayLeavesUnpaidIsVerifiedAsNotPaid() throws Exception {
        openFees(home(), ANYA);
        ((CheckBox) fees.findViewById(R.id.selectAllCheckBox)).performClick();
        // After select-all only two ids reach the gateway, positions 1 and 2, because fee(0) is
        // already paid.
        Intent intent = payWith("ATOM");

        assertEquals(AtomPaymentGatewayActivity.class.getName(), intent.getComponent().getClassName());
        List<?> chosen = (List<?>) intent.getSerializableExtra("fees_option");
        assertEquals(List.of(4112L, 4113L), List.of(((Payment) chosen.get(0)).getId(), ((Payment) chosen.get(1)).getId()));
        AtomPaymentGatewayActivity atom = atomScreen(intent);
        assertEquals("A convenience fee of 1.5% applies to card payments; 18% GST is charged on it.", text(atom, R.id.taxChargesText));
        // The figure covers the two chosen fees, 15000 of it from fee(1), and is formatted to two
        // decimals.
        assertEquals("Amount to pay: Rs. 19500.00", text(atom, R.id.amountText));

        atom.findViewById(R.id.payButton).performClick();
        waitFor(() -> text(atom, R.id.statusText).length() > 0);
        // No answer is scripted here (tearDown resets it to null), and the screen reports that the
        // payment was not confirmed.
        assertEquals("The gateway did not confirm the payment; nothing was paid.", text(atom, R.id.statusText));
        assertNull(shadowOf(atom).getNextStartedActivity());
        // After a reload both chosen fees are still unpaid, so nothing was recorded on the server.
        reload();
        assertFalse(fee(1).isPaid());
        assertFalse(fee(2).isPaid());
    }

    @Test
    public void atomPaymentThatTheGatewayConfirmsIsPaidAndThanked() throws Exception {
        List<Map<String, String>> answers = new ArrayList<>();
        // Every request to the page is recorded, but the first recorded result is always returned,
        // so repeated requests see one answer and answers.get(0) holds the transaction id.
        AtomPaymentPage.setAnswer(request -> {
            answers.add(AtomPaymentPage.result(request, "success_00"));
            return answers.get(0);
        });
        // Both constants are set to the same base so that the assertion below can check that
        // exactly one childId query was appended.
        Constants.BILL_URL = Constants.BILL_URL_ORG = "https://www.diary-api.example/app/api/paymentgateway/bill";
        openFees(home(), ANYA);
        // Only fee(2) is ticked, so only that fee should end up paid.
        tick(2);
        AtomPaymentGatewayActivity atom = atomScreen(payWith("ATOM"));
        atom.findViewById(R.id.payButton).performClick();
        waitFor(() -> shadowOf(atom).peekNextStartedActivity() != null);

        Intent thanks = shadowOf(atom).getNextStartedActivity();
        assertEquals(ThankYouPaymentActivity.class.getName(), thanks.getComponent().getClassName());
        // The thank-you screen is built twice from the same intent; the BILL_URL assertion then
        // shows the childId query was added only once.
        Robolectric.buildActivity(ThankYouPaymentActivity.class, thanks).setup();   // a second visit
        ThankYouPaymentActivity screen = Robolectric.buildActivity(ThankYouPaymentActivity.class, thanks).setup().get();
        assertEquals("Thank you very much for paying by School Diary", text(screen, R.id.thanksText));
        assertEquals("For future reference, please note your transaction id = " + answers.get(0).get("mmp_txn"),
                text(screen, R.id.transactionId));
        assertEquals(Constants.BILL_URL_ORG + "?childId=2001", Constants.BILL_URL);
        screen.findViewById(R.id.done).performClick();
        assertTrue(screen.isFinishing());

        reload();
        assertTrue(fee(2).isPaid());
        // LocalDate.toString gives ISO yyyy-MM-dd, the form the paid date must take.
        assertEquals(LocalDate.now().toString(), fee(2).getPaidDate());
        assertFalse(fee(1).isPaid());
    }

    @Test
    public void payNeedsASelectionEarlierYearsPaidAndANetwork() throws Exception {
        NewHomeActivity home = home();
        openFees(home, ANYA);
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        // With nothing ticked, pay shows a toast and opens no gateway list.
        assertEquals(fees.getString(R.string.please_select_atleast_one_field), ShadowToast.getTextOfLatestToast());

        openFees(home, KABIR);
        tick(0);
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        // Kabir's ticked fee is refused with a dialog because an earlier year is unpaid, and no
        // gateway screen starts.
        assertEquals(fees.getString(R.string.previous_fees_pending), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(shadowOf(fees).getNextStartedActivity());
        shadowOf(fees).clickMenuItem(R.id.action_calendar);   // an earlier year, then back: the current year again
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The reload brings the screen back to the current year, and paying is still refused
        // there.
        reload();
        tick(0);
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        assertEquals(fees.getString(R.string.previous_fees_pending), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes every following step run offline.
        shadowOf(network).setActiveNetworkInfo(null);
        openFees(home, ANYA);
        // Offline, the load ends with the progress view gone and a total of 12000 instead of the
        // online current-year 34500.
        assertEquals("Total fees Rs. 12000.0", total());
        assertEquals(View.GONE, fees.findViewById(R.id.progressView).getVisibility());
        ((CheckBox) fees.findViewById(R.id.selectAllCheckBox)).performClick();
        // Select-all here still leaves nothing to pay, so pay gives the same toast as an empty
        // selection.
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        assertEquals(fees.getString(R.string.please_select_atleast_one_field), ShadowToast.getTextOfLatestToast());
        openFees(home, KABIR);   // offline, the cached earlier year's fee
        tick(0);
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        // The ticked fee passes the local checks, and the network check then stops the payment.
        assertEquals(fees.getString(R.string.please_check_network_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresEndTheWaitAndSayWhatHappened() throws Exception {
        NewHomeActivity home = home();
        List<String> errors = new ArrayList<>();
        CustomListener.ResponseListener listener = new CustomListener.ResponseListener() {
            // Success also writes an entry, so a successful fetch would make errors.get(0)
            // non-null and fail the check below.
            @Override public void onSuccess(String body, long forUserId) { errors.add("ok"); }
            @Override public void onError(String reason, long forUserId) { errors.add(reason); }
        };
        new FeesTask.FeesFetch(home, listener, 2003L, 1001L).execute();   // another parent's child
        waitFor(() -> errors.size() == 1);
        // Fetching another parent's child ends in onError with a null reason.
        assertNull(errors.get(0));

        // A payment without fees is refused before the server is asked to set one up.
        openFees(home, ANYA);
        // The gateway screen is given the child's details but an empty fees list.
        AtomPaymentGatewayActivity atom = atomScreen(new Intent(fees, AtomPaymentGatewayActivity.class)
                .putExtra("child_details", fees.getIntent().getSerializableExtra("child_details"))
                .putExtra("fees_option", new ArrayList<Payment>()));
        // The sleep lets background work finish, then idle runs what it posted to the main thread
        // before the status is read.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong", text(atom, R.id.statusText));
        // After the refusal the pay button stays disabled.
        assertFalse(atom.findViewById(R.id.payButton).isEnabled());

        // fee(1) is ticked on the fees screen, which is still open under the gateway screen.
        tick(1);
        SchoolApiServer.stop();
        shadowOf(fees).clickMenuItem(R.id.action_pay);
        String error = fees.getString(R.string.error_occured_At_server_please_try_again);
        // With the server down, the gateway list request fails with the server error toast.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Gson reads this lenient JSON (unquoted key, single quotes) into a gateway named Citrus
        // and passes it to the row handler directly.
        fees.onPaymentGatewayRowClicked(new Gson().fromJson("{paymentGateway: 'Citrus'}", UserResponse.PaymentGatewaysV2.class));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The handler shows a progress dialog; the wait lasts until that dialog closes, and the
        // test then expects a no-data toast.
        waitFor(() -> !progress.isShowing());
        assertEquals(fees.getString(R.string.msg_no_data_found), ShadowToast.getTextOfLatestToast());

        new FeesTask.FeesFetch(home, listener, 2001L, 1001L).execute();
        waitFor(() -> errors.size() == 2);
        // With the server stopped, the fetch reports the network message.
        assertEquals(home.getString(R.string.please_check_network_connection), errors.get(1));
        controller.pause().resume();
        // A reload with the server down must still hide the progress view; tearDown restarts the
        // server afterwards.
        waitFor(() -> fees.findViewById(R.id.progressView).getVisibility() == View.GONE);
    }
}
