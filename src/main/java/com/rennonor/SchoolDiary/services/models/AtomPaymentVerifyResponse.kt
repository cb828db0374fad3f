package com.rennonor.SchoolDiary.services.models

/** The school API's verdict on an Atom payment answer. */
class AtomPaymentVerifyResponse(
    val paid: Boolean = false,
    val status: String? = null,
    val message: String? = null,
    val transactionId: String? = null
)
