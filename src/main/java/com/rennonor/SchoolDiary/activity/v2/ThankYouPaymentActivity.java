/*
 * Confirmation screen shown after a store or fees payment. init() reads the intent extras before
 * anything else. The "tag_ids" extra chooses between the store and fees paths. The child comes
 * from a serialized extra, or else from a db lookup by id. init() also rewrites the shared
 * Constants.BILL_URL for that child. The done button, the home button and back all go through
 * onBackPressed(). On the store path, that method sets a completion flag and brings
 * StoreVerticalViewActivity back to the front before finishing.
 */
package com.rennonor.SchoolDiary.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.v3.StoreVerticalViewActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.Common;
import com.rennonor.SchoolDiary.util.Constants;

/**
 * Confirmation screen shown after a fees or store payment has been completed.
 */
public class ThankYouPaymentActivity extends BaseActivity {

    private Context context;
    private TextView thanksText;
    private Button done;
    private TextView transactionId;
    private long paymentId;
    private Child selectedChild;
    private AppRennonor appRennonor;
    /**
     * Holds the "tag_ids" extra. It is compared case-insensitively with "Store" in three places,
     * and null or any other value means the fees path.
     */
    private String storeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thank_you_payment_activity);
        context = this;
        // Must run before the action bar is built, because it sets storeValue and selectedChild,
        // which are read just below.
        init();

        if (storeValue != null && storeValue.equalsIgnoreCase("Store")) {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.store), selectedChild.getFullName());
        } else {
            Common.INSTANCE.showActionBar(this, getResources().getString(R.string.fees), selectedChild.getFullName());
        }
    }

    private void init() {

        appRennonor = (AppRennonor) getApplicationContext();

        // Both extras are read only when "tag_ids" is present; otherwise storeValue stays null and
        // paymentId stays 0.
        if (getIntent().getStringExtra("tag_ids") != null) {
            storeValue = getIntent().getStringExtra("tag_ids");
            paymentId = getIntent().getLongExtra("fees_payment_id", 0);
        }

        thanksText = findViewById(R.id.thanksText);
        done = findViewById(R.id.done);
        transactionId = findViewById(R.id.transactionId);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();

            }
        });
        selectedChild = (Child) getIntent().getSerializableExtra("child_details");

        // Without a serialized child, the child is loaded through db by the "CHILDID" extra, which
        // defaults to 0 when missing.
        if (selectedChild == null) {
            long childId = getIntent().getLongExtra("CHILDID", 0);
            selectedChild = db.getChildByID(childId);
        }
        // Rebuilt from BILL_URL_ORG each time, so repeated visits never stack query strings; for
        // child id 42 this gives BILL_URL_ORG + "?childId=42".
        Constants.BILL_URL = Constants.BILL_URL_ORG + "?childId=" + selectedChild.getId();

        thanksText.setText(context.getResources().getString(R.string.thank_you_very_much_for_paying_by) + " " + context.getResources().getString(R.string.app_name));

        if (storeValue != null && storeValue.equalsIgnoreCase("Store")) {
            transactionId.setVisibility(View.GONE);
        } else {
            // Fees path only: if the transaction id extra is missing, string concatenation shows
            // "= null".
            transactionId.setText(getResources().getString(R.string.for_future_reference_please_note_your_transaction) + " = " + getIntent().getStringExtra(Constants.TRANSACTIONID));
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already run at this point; the store path then sets the static
        // completion flag and relaunches the store screen. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance in the task rather than stacking a new one.
        if (storeValue != null && storeValue.equalsIgnoreCase("Store")) {
            AppRennonor.isPaymentCompleted = true;
            Intent intent = new Intent(ThankYouPaymentActivity.this, StoreVerticalViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("payment_completed", "completed");
            intent.putExtra("child_details", selectedChild);
            startActivity(intent);
        }
        // Runs on both paths, so this screen is always closed.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so all menu selections are reported as handled.
        return true;
    }
}
