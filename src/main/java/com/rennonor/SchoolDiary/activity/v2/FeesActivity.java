/*
 * Shows a child's fees one academic year at a time in a grid, and starts payment of the fees the
 * user selects. Each resume clears the selection and reloads the fees. Online, the server list is
 * merged with cached payments, stored, read back from preferences, and the current year (or else
 * the last year) is shown. Offline, the first cached year is shown. Every load and every year pick
 * builds a new FeesAdapter around the same selectedPayments list, which the pay action reads.
 * Paying may first show an earlier-dues warning, then opens PaymentGatewaysDialog, whose row
 * callback sends the selection to Citrus (after a credentials fetch), ATOM, RazorPay or a gateway
 * web view.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.GatewayWebViewActivity;
import com.rennonor.SchoolDiary.activity.v3.LoanWebViewActivity;
import com.rennonor.SchoolDiary.adapter.FeesAdapter;
import com.rennonor.SchoolDiary.async.FeesTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.async.UserTask;
import com.rennonor.SchoolDiary.dialogs.PaymentGatewaysDialog;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.FeesConfigData;
import com.rennonor.SchoolDiary.pojo.FeesData;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.Dialogs;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements PaymentGatewaysDialog.Listener so that the dialog opened by payBtnClickListener
 * reports the chosen gateway back through onPaymentGatewayRowClicked.
 */
public class FeesActivity extends BaseActivity implements PaymentGatewaysDialog.Listener {
    /**
     * Set to this activity in onCreate and used for dialogs, toasts, background tasks and starting
     * other activities.
     */
    private Context context;
    private Child selectedChild;
    /**
     * One list instance is handed to every FeesAdapter built here. It is cleared on each resume
     * and read by the pay action and by every gateway path.
     */
    private ArrayList<Payment> selectedPayments;
    private GridView gridview;
    private RelativeLayout btnLoan;
    /**
     * Shown only while Citrus gateway credentials are fetched, and dismissed by each outcome of
     * feesConfigListener.
     */
    private ProgressDialog progressDialog;
    private FeesAdapter adapter;
    private CheckBox selectAllCheckBox;
    private TextView tvTotalAmount;
    /**
     * Every academic year from the last load that found fees, in stored order. It stays null until
     * such a load, which the year picker and isPreviousFeePending rely on.
     */
    List<FeesData> feesDataList;
    /**
     * The year picked during a load. The year picker never reassigns it, so the loan button keeps
     * reading its URL and ids even after another year is shown.
     */
    protected FeesData feesData;
    private boolean isCurrentAcademicYear;
    /**
     * Index into feesDataList of the last year picked in the dialog. It is null until the first
     * pick and is not reset by later loads.
     */
    private Integer selectedYear;
    private ProgressView progressView;
    /**
     * Set by onPaymentGatewayRowClicked before directToSelectedGateway reads its name and URLs.
     */
    private UserResponse.PaymentGatewaysV2 selectedPaymentGateway;

    /**
     * init must run before showActionBar because it resolves selectedChild, whose full name
     * becomes the subtitle. Fees are not loaded here; onResume loads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fees_activity);
        context = this;
        init();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(43540);
        Common.INSTANCE.showActionBar(this, getResources().getString(R.string.fees), selectedChild.getFullName());
    }

    private void init() {
        // The child comes from the serialized "child_details" extra. If that is absent, it is
        // looked up in the database by the "CHILDID" extra.
        selectedChild = (Child) getIntent().getSerializableExtra("child_details");
        if (selectedChild == null) {
            // A missing "CHILDID" extra gives 0, which is passed to the lookup as it is.
            long childId = getIntent().getLongExtra("CHILDID", 0);
            selectedChild = db.getChildByID(childId);
        }
        gridview = findViewById(R.id.gridview);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        selectAllCheckBox = findViewById(R.id.selectAllCheckBox);
        progressView = findViewById(R.id.progressView);

        btnLoan = findViewById(R.id.btnLoan);
        // Follows the year shown: set on each load and when a year is picked in getAcademicYear.
        // The pay action uses it to decide whether to warn about earlier dues.
        isCurrentAcademicYear=true;

        // The loan button is visible only after a load or pick meets the loan rule, so feesData is
        // already set when this runs.
        btnLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FeesActivity.this, LoanWebViewActivity.class);
                intent.putExtra("url", feesData.getLoanURL());
                intent.putExtra("childId", feesData.getChildId());
                intent.putExtra("academicYearId", feesData.getAcademicYear().getId());
                startActivity(intent);
            }
        });

        selectedPayments = new ArrayList<>();
        // Stays on until a load finishes or fails, where it is turned off again.
        setProgressBarIndeterminateVisibility(true);
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logger("select all checked: " + selectAllCheckBox.isChecked());
                // Before the first load there is no adapter, so the tick has no effect on the
                // grid.
                if (adapter != null) {
                    if (selectAllCheckBox.isChecked()) {
                        adapter.setAllChecked(true);
                    } else {
                        adapter.setAllChecked(false);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts the visible spinner, then takes one of two paths. Online, FeesFetch runs in the
     * background and the listener fills the grid. Offline, the cached list is used right away.
     * Either path shows a no-data alert when nothing is found.
     */
    public void getFeesData() {

        progressView.setVisibility(View.VISIBLE);
        progressView.start();
        if (IOUtils.isConnectingToInternet(getApplicationContext())) {
            TaskExecutor.execute(new FeesTask.FeesFetch(context, new CustomListener.ResponseListener() {
                @Override
                public void onSuccess(String serviceResponse, long childId) {
                    progressView.setVisibility(View.GONE);
                    progressView.stop();
                    // A TypeToken is needed so Gson builds a List of FeesData rather than untyped
                    // maps.
                    Type feesType = new TypeToken<List<FeesData>>() {
                    }.getType();
                    List<FeesData> fDataListSer = new Gson().fromJson(serviceResponse, feesType);
                    UserPreferenceManager user = UserPreferenceManager.Companion.forUser(childId, context);
                    // An unparseable-as-list, null or empty response skips the merge and shows the
                    // no-data alert.
                    if (fDataListSer != null && fDataListSer.size() > 0) {
                        feesDataList = user.getFeesChild(selectedChild.getId());
                        if (feesDataList != null && feesDataList.size() > 0) {
                            // Each payment in each cached year is matched against the server list
                            // by checkFeesAndAddInList, which rewrites fDataListSer in place.
                            for (FeesData fData : feesDataList) {
                                if (fData.getPayments().size() > 0) {
                                    for (Payment payment : fData.getPayments()) {
                                        checkFeesAndAddInList(payment, fDataListSer);
                                    }
                                }
                            }

                        }
                        // The server list, with any cached payments merged in, is stored, also
                        // when there is no cache or its years hold no payments.
                        user.setFeesChild(new Gson().toJson(fDataListSer));

                        // The list is read back from preferences, so the grid uses the stored form
                        // of the merged data.
                        feesDataList = user.getFeesChild(selectedChild.getId());
                        // If more than one year is flagged current, the last one in the list is
                        // kept.
                        for (FeesData data : feesDataList) {
                            if (data.getAcademicYear().isCurrentYear()) {
                                feesData = data;
                            }
                        }
                        // If no year is current and feesData is still unset, the last year is
                        // shown. For example, with years [A, B, C] and none current, C is used.
                        if (feesData == null) {
                            if (feesDataList.size() > 0) {
                                feesData = feesDataList.get(feesDataList.size() - 1);
                            }
                        }
                        isCurrentAcademicYear = feesData.getAcademicYear().isCurrentYear();

                        tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + feesData.getTotalFees());

                        // The module check for this code decides whether the adapter is built with
                        // isAllowed true.
                        boolean isAllowed = Common.INSTANCE.checkModule(context, "92QE7C", childId);
                        adapter = new FeesAdapter(context, R.layout.fees_list_item_layout, feesData.getPayments(),
                                selectedPayments, selectedChild, isAllowed, feesData.getAcademicYear().getId(), loggedInUserId);
                        gridview.setAdapter(adapter);

                        // The loan button needs all four conditions: role "user" (any case), the
                        // Euro flavor, at least one unpaid fee in the year, and the year being
                        // current.
                        if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") &&
                                Constants.APP_FLAVOR == Constants.AppFlavor.Euro &&
                                isAnyFeeUnPaid(feesData) && feesData.getAcademicYear().isCurrentYear())
                            btnLoan.setVisibility(View.VISIBLE);
                        else btnLoan.setVisibility(View.GONE);

                    } else {
                        Dialogs.showDialogAlert(FeesActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.no_data_available), true);
                    }
                    setProgressBarIndeterminateVisibility(false);
                }

                // Only the progress indicators are stopped. The grid and lists from any earlier
                // load stay as they were.
                @Override
                public void onError(String errorReason, long childId) {
                    progressView.setVisibility(View.GONE);
                    progressView.stop();
                    setProgressBarIndeterminateVisibility(false);
                }
            }, selectedChild.getId(), loggedInUserId));
        } else {
            // Offline, the cached fees saved by an earlier online load are shown, with no merge.
            List<FeesData> feesList = UserPreferenceManager.Companion.forUser(loggedInUserId, context).getFeesChild(selectedChild.getId());
            progressView.setVisibility(View.GONE);
            progressView.stop();
            if (feesList != null && feesList.size() > 0) {
                // The first cached year is shown whether or not it is current, unlike the online
                // path.
                this.feesData = feesList.get(0);
                feesDataList = feesList;
                isCurrentAcademicYear = feesData.getAcademicYear().isCurrentYear();
                tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + feesData.getTotalFees());

                // Offline, the adapter always gets isAllowed false instead of the module check.
                adapter = new FeesAdapter(context, R.layout.fees_list_item_layout, feesData.getPayments(),
                        selectedPayments, selectedChild, false, feesData.getAcademicYear().getId(), loggedInUserId);
                Log.e("selectedPaymentIds", "selectedPaymentIds = " + selectedPayments);
                gridview.setAdapter(adapter);

                if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") &&
                        Constants.APP_FLAVOR == Constants.AppFlavor.Euro &&
                        isAnyFeeUnPaid(feesData) && feesData.getAcademicYear().isCurrentYear())
                    btnLoan.setVisibility(View.VISIBLE);
                else btnLoan.setVisibility(View.GONE);

            } else {
                Dialogs.showDialogAlert(FeesActivity.this, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.no_data_available), true);
            }
        }
    }

    /**
     * Returns true if any payment in the year is not paid. A year with no payments gives false.
     * For example, paid flags [true, false, true] give true.
     */
    public boolean isAnyFeeUnPaid(FeesData fData) {
        Boolean isUnpaid = false;
        for (Payment payment : fData.getPayments()) {

            if (!payment.isPaid()) {
                isUnpaid = true;
            }
        }
        Logger.logger("isUnpaid0" + isUnpaid);
        return isUnpaid;
    }

    /**
     * Copies server state (paid flag, date, convenience charges, late fee, status, method, flat
     * charge) into cachedPayment, which then takes the place of the server entry with
     * the same id and amount, in every year of fDataListSer. A payment whose amount differs from
     * the server's is not matched, so the server entry is kept.
     */
    public void checkFeesAndAddInList(Payment cachedPayment, List<FeesData> fDataListSer) {

        // Every year is scanned, so one cachedPayment object replaces each matching entry in any
        // year where the id and amount both match.
        for (int i = 0; i < fDataListSer.size(); i++) {

            // The rebuilt list keeps the server's order and length: one entry out for each server
            // entry in.
            ArrayList<Payment> finalList = new ArrayList<>();

            for (Payment serverPayment : fDataListSer.get(i).getPayments()) {
                if (serverPayment.getId() == cachedPayment.getId() && serverPayment.getAmount() == cachedPayment.getAmount()) {
                    cachedPayment.setPaid(serverPayment.isPaid());
                    cachedPayment.setPaidDate(serverPayment.getPaidDate());

                    // The charges are copied into a new object so cachedPayment does not share the server
                    // payment's instance.
                    Payment.ConvenienceFeeCharges charges = new Payment.ConvenienceFeeCharges();
                    charges.setCreditCard(serverPayment.getConvenienceFeeCharges().getCreditCard());
                    charges.setDebitCard(serverPayment.getConvenienceFeeCharges().getDebitCard());
                    charges.setNetBanking(serverPayment.getConvenienceFeeCharges().getNetBanking());

                    cachedPayment.setConvenienceFeeCharges(charges);
                    cachedPayment.setCalculatedLateFee(serverPayment.getCalculatedLateFee());

                    cachedPayment.setPaidStatus(serverPayment.getPaidStatus());
                    cachedPayment.setPaymentMethod(serverPayment.getPaymentMethod());

                    cachedPayment.setAtomPayRennoNorFlatCharge(serverPayment.getAtomPayRennoNorFlatCharge());

                    finalList.add(cachedPayment);
                } else {
                    finalList.add(serverPayment);
                }
            }

            fDataListSer.get(i).setPayments(finalList);
        }
        // The whole list is saved after each call. getFeesData then saves it again after all
        // cached payments are merged.
        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setFeesChild(new Gson().toJson(fDataListSer));

    }


    /**
     * Clearing the selection and reloading on each resume means a return from a payment screen
     * shows fresh paid states and starts with nothing selected.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (selectedPayments != null) {
            selectedPayments.clear();
        }
        getFeesData();
    }

    /**
     * The refresh item is always hidden. The pay item is shown only when the current user's role
     * is "user", ignoring case.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar_refresh, menu);
        menu.findItem(R.id.action_refresh).setVisible(false);
        if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user")) {
            menu.findItem(R.id.action_pay).setVisible(false);
        } else {
            menu.findItem(R.id.action_pay).setVisible(true);
        }
        return true;
    }

    /**
     * Every item, handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_calendar:
                getAcademicYear();
                break;
            case R.id.action_pay:
                // An empty selection stops here with a toast. Nothing is checked or opened.
                if (selectedPayments.size() <= 0) {
                    Toast.makeText(context, R.string.please_select_atleast_one_field, Toast.LENGTH_SHORT).show();
                    break;
                }
                boolean isLateFeeActivated = Common.INSTANCE.checkModule(context, "D1F2E3", loggedInUserId);
                // The warning replaces payment only when all three conditions hold: the late-fee
                // module is on, some non-current year has an unpaid fee, and the shown year is
                // current. Otherwise the gateway dialog opens.
                if (isLateFeeActivated && isPreviousFeePending() && isCurrentAcademicYear) {
                    showDueFeeDialog();
                } else {
                    payBtnClickListener();
                }
                break;
        }
        return true;
    }

    /**
     * Shows the earlier-dues message with a single OK button. Payment is not started, so the user
     * must pay earlier fees or pick another year.
     */
    private void showDueFeeDialog() {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(context);
        alertadd.setTitle(context.getResources().getString(R.string.app_name));
        alertadd.setPositiveButton(context.getResources().getString(R.string.ok), null);
        alertadd.setMessage(context.getResources().getString(R.string.previous_fees_pending));
        final AlertDialog alertDialog = alertadd.create();
        // The button exists only once the dialog is shown, so its click listener is attached in
        // onShow. The listener only dismisses the dialog.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button alertDialogButtonPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                alertDialogButtonPositive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();

                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Citrus first fetches gateway credentials. The result arrives in feesConfigListener,
     * which goes on to setPaymentConfig.
     */
    private void callCitrusPaymentGateway(ArrayList<Payment> selectedPayments) {
        // The dialog is dismissed by feesConfigListener on unauthorized, on error, or in
        // setPaymentConfig on success.
        progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading_please_wait));
        this.selectedPayments = selectedPayments;
        TaskExecutor.execute(new UserTask.GetFeesCredentials(context, feesConfigListener, loggedInUserId));
    }

    /**
     * Passes the child and the whole selected list to the ATOM screen. No credentials fetch is
     * needed first.
     */
    private void callAtomPaymentGateway(ArrayList<Payment> selectedPayments) {
        this.selectedPayments = selectedPayments;
        Intent intent = new Intent(context, AtomPaymentGatewayActivity.class);
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", selectedPayments);

        context.startActivity(intent);

    }

    /**
     * Same hand-off as ATOM, but to the RazorPay screen.
     */
    private void callRazorPaymentGateway(ArrayList<Payment> selectedPayments) {
        this.selectedPayments = selectedPayments;
        Intent intent = new Intent(context, RazorPaymentGatewayActivity.class);
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", selectedPayments);
        context.startActivity(intent);
    }

    /**
     * Opens the gateway's web page with its name, page URL and return URL, plus the child and the
     * selected payments.
     */
    private void callPaymentGatewayWebView(ArrayList<Payment> selectedPayments, UserResponse.PaymentGatewaysV2 pg) {
        Intent intent = new Intent(context, GatewayWebViewActivity.class);
        intent.putExtra("tag_ids","0");
        intent.putExtra("PaymentGateway", pg.getPaymentGateway());
        intent.putExtra("Url",pg.getWebUrl());
        intent.putExtra("returnUrl",pg.getReturnUrl());
        intent.putExtra("child_details", selectedChild);
        intent.putExtra("fees_option", selectedPayments);
        // With SINGLE_TOP and CLEAR_TOP, an existing GatewayWebViewActivity in the task is brought
        // forward, with the activities above it cleared, and receives this intent instead of a new
        // instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Offline, only the network check runs. Online, the gateway dialog opens, and the chosen row
     * arrives in onPaymentGatewayRowClicked.
     */
    public void payBtnClickListener() {
        if (!IOUtils.isConnectingToInternet(context)) {
            AppRennonor.checkNetworkConnection(context);
        } else {
            PaymentGatewaysDialog.Companion.newInstanceForFeePayment()
                    .show(getSupportFragmentManager(),
                            "PaymentGatewaysDialog");
        }
    }

    /**
     * Returns true if any payment in any year not flagged current is unpaid, whether that year is
     * earlier or later. It needs feesDataList to be set by a load.
     */
    public boolean isPreviousFeePending() {

        List<FeesData> feesDataListUnCurrentYear = new ArrayList<>();
        for (int i = 0; i < feesDataList.size(); i++) {
            if (!feesDataList.get(i).getAcademicYear().isCurrentYear())
                feesDataListUnCurrentYear.add(feesDataList.get(i));
        }
        boolean isPreviousFeePending = false;
        for (int i = 0; i < feesDataListUnCurrentYear.size(); i++) {
            for (int j = 0; j < feesDataListUnCurrentYear.get(i).getPayments().size(); j++) {
                if (!feesDataListUnCurrentYear.get(i).getPayments().get(j).isPaid()) {
                    isPreviousFeePending = true;
                }
            }
        }
        return isPreviousFeePending;
    }

    //To get academic year
    public void getAcademicYear() {

        // feesDataList is set by a load that found fees, online or from the cache; until then no
        // year picker is shown.
        if (feesDataList != null) {
            // Preselection starts at 0, moves to the current year's index, and then to
            // selectedYear if the user has picked before.
            String academicYears[] = null;
            int selectedItem = 0;
            academicYears = new String[feesDataList.size()];
            for (int i = 0; i < feesDataList.size(); i++) {
                academicYears[i] = feesDataList.get(i).getAcademicYear().getLabel();
                if (feesDataList.get(i).getAcademicYear().isCurrentYear()) {
                    selectedItem = i;
                }
                // Because selectedYear overrides the current year, three years with the current
                // one at index 2 and an earlier pick of 0 open the dialog on 0.
                if (selectedYear != null) {
                    selectedItem = selectedYear;
                }
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle(context.getResources().getString(R.string.select_an_academic_year));
            builder.setSingleChoiceItems(academicYears, selectedItem, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int item) {
                    // A pick updates the total, the current-year flag, the grid and the loan
                    // button for that year, then closes the dialog. feesData is not changed.
                    tvTotalAmount.setText(getResources().getString(R.string.total_fees_rs) + " " + (feesDataList.get(item).getTotalFees()));
                    boolean isAllowed = Common.INSTANCE.checkModule(context, "92QE7C", loggedInUserId);
                    selectedYear = item;
                    isCurrentAcademicYear=feesDataList.get(item).getAcademicYear().isCurrentYear();
                    // selectedPayments is not cleared here, so the same list goes to the new
                    // adapter.
                    adapter = new FeesAdapter(context, R.layout.fees_list_item_layout, feesDataList.get(item).getPayments(),
                            selectedPayments, selectedChild, isAllowed, feesDataList.get(item).getAcademicYear().getId(), loggedInUserId);
                    gridview.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    if (UserPreferenceManager.Companion.forUser(loggedInUserId, context).getCurrentUser().getRole().equalsIgnoreCase("user") &&
                            Constants.APP_FLAVOR == Constants.AppFlavor.Euro
                            && feesDataList != null &&
                            isAnyFeeUnPaid(feesDataList.get(item)) && feesDataList.get(item).getAcademicYear().isCurrentYear())
                        btnLoan.setVisibility(View.VISIBLE);
                    else btnLoan.setVisibility(View.GONE);
                    dialogInterface.dismiss();

                }
            });
            androidx.appcompat.app.AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Receives the Citrus credentials result. Only onSuccess continues to payment; the other two
     * callbacks end with a toast.
     */
    CustomListener.FeesConfigDataListener feesConfigListener = new CustomListener.FeesConfigDataListener() {
        @Override
        public void onUnauthorized() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(FeesConfigData d) {
            setPaymentConfig(d);
        }

        @Override
        public void onError(String errorReason) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (errorReason != null && !errorReason.isEmpty()) {
                Toast.makeText(context, errorReason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Stores the Citrus credentials, URLs and environment in static fields of Constants, so they
     * apply process-wide until set again. It then sets the final amount on the application and
     * opens FeesOptionActivity.
     */
    public void setPaymentConfig(FeesConfigData d) {
        Constants.SIGNIN_ID = d.getSignInId();
        Constants.SIGNIN_SECRET = d.getSignInSecret();
        Constants.SIGNUP_ID = d.getSignupId();
        Constants.SIGNUP_SECRET = d.getSignupSecret();
        Constants.VANITY = d.getVanity();
        Constants.BILL_URL = d.getBillGeneratorURL();
        Constants.BILL_URL_ORG = d.getBillGeneratorURL();

        // The environment name must match exactly, with case. Any other value gives NONE.
        if (d.getEnvironment().equals("SANDBOX")) {
            Constants.environment = com.citrus.sdk.Environment.SANDBOX;
        } else if(d.getEnvironment().equals("PRODUCTION")){
            Constants.environment = com.citrus.sdk.Environment.PRODUCTION;
        } else{
            Constants.environment = com.citrus.sdk.Environment.NONE;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The total is each selected amount plus its convenience fee, which must be a numeric
        // string because Double.parseDouble throws otherwise. For example, amount 1000 with fee
        // "15.5" gives 1015.5.
        double finalAmount = 0;
        double finalConvenienceFee = 0;

        for (Payment payment : selectedPayments) {
            finalAmount += payment.getAmount();
            finalConvenienceFee += Double.parseDouble(payment.getConvenienceFee());
        }

        AppRennonor app = (AppRennonor) context.getApplicationContext();
        app.setFinalPaymentAmount(finalAmount + finalConvenienceFee);

        Intent i = new Intent(context, FeesOptionActivity.class);
        i.putExtra("child_details", selectedChild);
        // Only the first selected payment is passed on. The Citrus route reaches here only when
        // exactly one fee is selected.
        i.putExtra("fees_option", selectedPayments.get(0));
        context.startActivity(i);
    }

    /**
     * Only forwards to the superclass; no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gateway names are compared ignoring case, so "razorpay" matches RazorPay. Citrus refuses
     * more than one selected fee, and any unrecognised name goes to the web view with that
     * gateway's own URLs.
     */
    private void directToSelectedGateway(ArrayList<Payment> selectedPayments) {
        if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("Citrus")) {
            if (selectedPayments.size() > 1) {
                Toast.makeText(context, context.getResources().getString(R.string.please_select_only_one_fee), Toast.LENGTH_LONG).show();
            } else {
                callCitrusPaymentGateway(selectedPayments);
            }
        } else if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("ATOM")) {
            callAtomPaymentGateway(selectedPayments);
        } else if (selectedPaymentGateway.getPaymentGateway().equalsIgnoreCase("RazorPay")) {
            callRazorPaymentGateway(selectedPayments);
        } else {
            callPaymentGatewayWebView(selectedPayments, selectedPaymentGateway);
        }
    }

    /**
     * Records the chosen gateway first, because directToSelectedGateway reads
     * selectedPaymentGateway, then routes the current selection.
     */
    @Override
    public void onPaymentGatewayRowClicked(@NotNull UserResponse.PaymentGatewaysV2 pg) {
        selectedPaymentGateway = pg;
        directToSelectedGateway(selectedPayments);
    }
}
