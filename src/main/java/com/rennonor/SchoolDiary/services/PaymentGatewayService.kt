/*
 * Declares the Retrofit calls behind PaymentGatewayTask: a note and an app set-up for an Atom
 * payment, then the post of the gateway's answer for verification. Each returns a Call that does
 * nothing until it is executed or enqueued.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.AtomAppConfigResponse
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerify
import com.rennonor.SchoolDiary.services.models.AtomPaymentVerifyResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The school API's payment gateway endpoints; every call sends the acting user in user-id. */
interface PaymentGatewayService {
    @GET("paymentGateway/atom/configNote")
    fun getAtomConfigNote(@Header("user-id") forUserId: Long, @Query("type") type: Int): Call<String>

    /**
     * feeDetailIds goes as a single query value, already joined with commas, beside the order id.
     */
    @GET("paymentGateway/atom/appConfig")
    fun getAtomAppConfig(@Header("user-id") forUserId: Long, @Query("feeDetailIds") feeDetailIds: String, @Query("orderId") orderId: Long): Call<AtomAppConfigResponse>

    @POST("paymentGateway/atom/verify")
    fun postAtomPaymentVerify(@Header("user-id") forUserId: Long, @Body body: AtomPaymentVerify): Call<AtomPaymentVerifyResponse>
}
