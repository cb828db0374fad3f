/*
 * Builds an AlertDialog whose list adapter starts empty and fills when getPaymentGatewaysForFees
 * returns. The fetch runs in a coroutine on the main dispatcher, tied to a Job that onDestroy
 * cancels. The gateways list and the names adapter grow together, so the row at position which is
 * gateways[which]. Any result other than Ok shows a toast and closes the dialog. The host activity
 * must implement Listener, because the click handler casts it.
 */
package com.rennonor.SchoolDiary.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/** Lets the user pick one of the school's payment gateways; the screen that shows it is told. */
class PaymentGatewaysDialog : DialogFragment(), CoroutineScope {
    interface Listener {
        fun onPaymentGatewayRowClicked(pg: UserResponse.PaymentGatewaysV2)
    }

    private val job = Job()
    /**
     * Main keeps the result handling on the UI thread, and the Job lets onDestroy cancel the
     * fetch.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val gateways = ArrayList<UserResponse.PaymentGatewaysV2>()
        val names = ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item)
        // launch returns at once, so the dialog is built and shown before any gateway is known.
        launch {
            when (val result = (requireActivity().application as AppRennonor).dataTasksComponent.ecommerceStoreTask
                .getPaymentGatewaysForFees(AppRennonor.getLoggedInUserId(), 1)) {
                is Result.Ok -> {
                    gateways.addAll(result.value)
                    // Names are added in the same order as the gateways, which keeps the row
                    // positions aligned.
                    names.addAll(result.value.map { it.paymentGateway })
                }
                else -> {
                    Toast.makeText(requireContext(), R.string.error_occured_At_server_please_try_again, Toast.LENGTH_LONG).show()
                    dismiss()
                }
            }
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_payment_gateway)
            .setAdapter(names) { _, which ->
                (activity as Listener).onPaymentGatewayRowClicked(gateways[which])
            }
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops a pending fetch from touching the fragment after it is destroyed.
        job.cancel()
    }

    companion object {
        fun newInstanceForFeePayment(): PaymentGatewaysDialog = PaymentGatewaysDialog()
    }
}
