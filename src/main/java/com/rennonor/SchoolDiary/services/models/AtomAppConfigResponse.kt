package com.rennonor.SchoolDiary.services.models

import java.io.Serializable

/** What the school API hands out for one Atom payment: the merchant, the transaction and the payer. */
class AtomAppConfigResponse(
    val merchantId: String? = null,
    val merchantTransactionId: String? = null,
    val amount: Double = 0.0,
    val currency: String? = null,
    val customerName: String? = null,
    val customerEmail: String? = null,
    val customerMobile: String? = null,
    val feeDetailIds: String? = null
) : Serializable
