/*
 * Runs the Atom payment calls over PaymentGatewayService in two styles. The note and the app
 * config are enqueued and reported to a callback as a RetrofitResponse, while verification is a
 * suspend call that returns a Result. The shared callback turns a 2xx answer into success and
 * anything else into error text, falling back to the app's own strings.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import com.google.gson.JsonParser
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.services.PaymentGatewayService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import com.rennonor.SchoolDiary.services.response.RetrofitResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/** [IPaymentGatewayTask] over the school API's [PaymentGatewayService]. */
class PaymentGatewayTask(val context: Context, val retrofit: Retrofit) : IPaymentGatewayTask {
    private val service: PaymentGatewayService = retrofit.create(PaymentGatewayService::class.java)

    override fun getAtomConfigNote(forUserId: Long, type: Int, cb: (RetrofitResponse<String>) -> Unit) {
        service.getAtomConfigNote(forUserId, type).enqueue(callback(cb))
    }

    override fun getAtomAppConfig(forUserId: Long, feeDetailIds: String, orderId: Long, cb: (RetrofitResponse<AtomAppConfigResponse>) -> Unit) {
        service.getAtomAppConfig(forUserId, feeDetailIds, orderId).enqueue(callback(cb))
    }

    override suspend fun postAtomPaymentVerify(forUserId: Long, body: AtomPaymentVerify): Result<AtomPaymentVerifyResponse> =
        awaitResult(service.postAtomPaymentVerify(forUserId, body))

    /** Success with the body, or the server's message (or the network message) as the error. */
    private fun <T> callback(cb: (RetrofitResponse<T>) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (response.isSuccessful) {
                // isSuccessful covers every 2xx status, and body() can still be null there (a 204,
                // for example), so a success may carry a null result.
                cb(RetrofitResponse(true, response.body(), null))
            } else {
                cb(RetrofitResponse(false, null, serverMessage(response)))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Any failure before an answer arrives, a cancelled call included, is reported as a
            // network problem.
            cb(RetrofitResponse(false, null, context.getString(R.string.please_check_network_connection)))
        }
    }

    private fun serverMessage(response: Response<*>): String = try {
        // Reads the error body once as a JSON object and takes its message field, so
        // {"message":"Order closed"} gives "Order closed". A missing body, text that is not a JSON
        // object, or a missing or non-text message all throw and fall back to the generic server
        // error.
        JsonParser().parse(response.errorBody()!!.string()).asJsonObject.get("message").asString
    } catch (e: Exception) {
        context.getString(R.string.error_occured_At_server_please_try_again)
    }
}
