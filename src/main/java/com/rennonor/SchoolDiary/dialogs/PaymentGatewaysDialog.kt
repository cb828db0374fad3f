package com.rennonor.SchoolDiary.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.pojo.UserResponse

/** Lets the user pick one of the school's payment gateways; the screen that shows it is told. */
class PaymentGatewaysDialog : DialogFragment() {
    interface Listener {
        fun onPaymentGatewayRowClicked(pg: UserResponse.PaymentGatewaysV2)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val gateways = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), requireContext())
            .currentUser?.paymentGatewaysV2.orEmpty()
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.select_payment_gateway)
            .setItems(gateways.map { it.paymentGateway }.toTypedArray()) { _, which ->
                (activity as Listener).onPaymentGatewayRowClicked(gateways[which])
            }
            .create()
    }

    companion object {
        fun newInstanceForFeePayment(): PaymentGatewaysDialog = PaymentGatewaysDialog()
    }
}
