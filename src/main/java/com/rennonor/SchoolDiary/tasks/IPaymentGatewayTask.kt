package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse

/** The school API's side of a payment through the Atom gateway. */
interface IPaymentGatewayTask {
    /** The note on taxes and charges that the gateway adds for this type of payment (fees or store). */
    fun getAtomConfigNote(forUserId: Long, type: Int, cb: (RetrofitResponse<String>) -> Unit)

    /** The gateway's set-up for paying these fees (comma-separated ids) or this store order. */
    fun getAtomAppConfig(forUserId: Long, feeDetailIds: String, orderId: Long, cb: (RetrofitResponse<AtomAppConfigResponse>) -> Unit)

    /** Posts the gateway's answer; the server says whether it was paid. */
    suspend fun postAtomPaymentVerify(forUserId: Long, body: AtomPaymentVerify): Result<AtomPaymentVerifyResponse>
}
