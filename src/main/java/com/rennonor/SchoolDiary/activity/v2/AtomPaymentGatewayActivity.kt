/*
 * Pays the fees passed in the extras through the Atom gateway. onCreate reads the child and fee
 * list, sends the joined fee ids to the view model and asks it for the charges note and the
 * payment set-up; the set-up arrives through atomConfig, is kept in config and enables the pay
 * button. pay() feeds that set-up into the gateway's page, then verifies the page's answer on a
 * coroutine of this activity. A paid verdict opens the thank-you screen and closes this one; any
 * other outcome is written to the status text.
 */
package com.rennonor.SchoolDiary.activity.v2

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.activity.BaseActivity
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.Payment
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.util.Common
import com.rennonor.SchoolDiary.util.Constants
import com.rennonor.SchoolDiary.viewmodels.AtomPaymentGatewayViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import stubs.atom.AtomPaymentPage
import kotlin.coroutines.CoroutineContext

/**
 * Pays the fees in the extras ("child_details", "fees_option") through the Atom gateway: the
 * school API's note on charges and its set-up for the payment, the gateway's payment page, then
 * the school API's verdict on the gateway's answer.
 */
class AtomPaymentGatewayActivity : BaseActivity(), CoroutineScope {
    /**
     * Parent of every coroutine launched here; cancelling it in onDestroy stops a pending
     * verification from updating views of a destroyed activity.
     */
    private val job = Job()
    /**
     * The main dispatcher lets the launched block touch views directly after the suspending
     * verification returns.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    private lateinit var viewModel: AtomPaymentGatewayViewModel
    private lateinit var child: Child
    private lateinit var payButton: Button
    private lateinit var statusText: TextView
    /**
     * Stays null until atomConfig delivers a value; until then pay() returns without doing
     * anything.
     */
    private var config: AtomAppConfigResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.atom_payment_gateway_activity)
        // The extra must be present: the non-null cast throws otherwise.
        child = intent.getSerializableExtra("child_details") as Child
        @Suppress("UNCHECKED_CAST")
        val fees = intent.getSerializableExtra("fees_option") as ArrayList<Payment>?
        Common.showActionBar(this, getString(R.string.fees), child.fullName)
        val noteText = findViewById<TextView>(R.id.taxChargesText)
        val amountText = findViewById<TextView>(R.id.amountText)
        statusText = findViewById(R.id.statusText)
        payButton = findViewById(R.id.payButton)
        payButton.setOnClickListener { pay() }

        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))
            .get(AtomPaymentGatewayViewModel::class.java)
        // Fee ids joined with commas, e.g. fees with ids 12 and 15 give "12,15"; with no fees
        // extra the string is empty.
        viewModel.feeDetailIds = fees.orEmpty().joinToString(",") { it.id.toString() }
        viewModel.taxChargesText.observe(this) { noteText.text = it }
        // Each delivery replaces the stored set-up and enables the button again, so the latest
        // value is the one paid with.
        viewModel.atomConfig.observe(this) {
            config = it
            amountText.text = getString(R.string.amount_to_pay, it.amount)
            payButton.isEnabled = true
        }
        viewModel.error.observe(this) { statusText.text = it }
        viewModel.fetchAtomConfigNote(loggedInUserId, TYPE_FEES)
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /** Runs the gateway's page with the server's set-up and has the server verify its answer. */
    private fun pay() {
        val config = config ?: return
        // Blocks a second tap while this payment is running; within this file only a new
        // atomConfig value enables it again.
        payButton.isEnabled = false
        // The gateway's page receives the server's set-up; udf1 to udf4 carry the customer's name,
        // email, mobile and the fee ids.
        val answer = AtomPaymentPage.pay(mapOf(
            "merchant" to config.merchantId, "mer_txn" to config.merchantTransactionId,
            "amt" to config.amount.toString(), "udf1" to config.customerName, "udf2" to config.customerEmail,
            "udf3" to config.customerMobile, "udf4" to config.feeDetailIds))
        launch {
            // The answer goes to the server as its keys and its values in two arrays.
            val verdict = viewModel.atomPaymentVerify(loggedInUserId, answer.keys.toTypedArray(), answer.values.toTypedArray())
            // A null verdict means no verdict came back, and it is reported as a server error.
            if (verdict == null) {
                statusText.setText(R.string.error_occured_At_server_please_try_again)
            } else if (verdict.paid) {
                // The thank-you screen gets the child and the verified transaction id; finishing
                // means back does not return to this payment.
                startActivity(Intent(this@AtomPaymentGatewayActivity, ThankYouPaymentActivity::class.java)
                    .putExtra("child_details", child).putExtra(Constants.TRANSACTIONID, verdict.transactionId))
                finish()
            } else {
                statusText.text = verdict.message
            }
        }
    }

    companion object {
        /** The payment type the school API's note is asked for: fees. */
        const val TYPE_FEES = 1
    }
}
