/*
 * Declares the Retrofit endpoints for a vendor store: payment gateways, vendors and their
 * products, address lookups, categories and cart changes. Every method sends the caller's id in
 * the user-id header, and most of them scope the request by vendorId or childId query values.
 * modifyCart returns Call<Void>, which has no body, so awaitResult(call) reports its success as Ok
 * with a null value.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.CartAdd
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.models.StoreType
import java.util.ArrayList
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Keeps generic parameter types such as List<CartAdd> free of JVM wildcards, which Retrofit
 * refuses in service method signatures.
 */
@kotlin.jvm.JvmSuppressWildcards
interface StoreService {

    @GET("paymentGateways")
    fun getPaymentGateWaysForFees(@Header("user-id") forUserId: Long, @Query("type") type: Int): retrofit2.Call<ArrayList<UserResponse.PaymentGatewaysV2>>

    /**
     * The orderId argument is sent under the query name paymentforIds.
     */
    @GET("paymentGateway/ApplicablePaymentGateways")
    fun getPaymentGateWaysForStore(@Header("user-id") forUserId: Long, @Query("type") type: Int, @Query("paymentforIds") orderId: Long): retrofit2.Call<ArrayList<UserResponse.PaymentGatewaysV2>>

    @GET("Store/vendors")
    fun getVendors(@Header("user-id") forUserId: Long,@Query("childId") childId : Long): Call<ArrayList<StoreVendor>>

    @GET("Store/vendors/{vendorId}")
    fun getStoreType(@Header("user-id") forUserId: Long, @Path("vendorId") vendorId: Long,@Query("childId") childId: Long): Call<StoreType>

    @GET("Store")
    fun getVendorStoreProducts(@Header("user-id") forUserId: Long, @Query("childId") childId: Long, @Query("vendorId") vendorId: Long): Call<StoreType>

    @GET("address/states")
    fun getStates(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Query("country") country: String): Call<ArrayList<String>>

    @GET("address/cities")
    fun getCities(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Query("country") country: String, @Query("state") state: String): Call<ArrayList<String>>

    /**
     * Each address lookup adds the previous level as a query: states need country, cities add
     * state, and zipcodes add city.
     */
    @GET("address/zipcodes")
    fun getPinCodes(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Query("country") country: String, @Query("state") state: String, @Query("city") city: String): Call<ArrayList<String>>

    @GET("address")
    fun reverseZipCode(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Query("country") country: String, @Query("zipcode") zipcode: String): Call<ArrayList<UserResponse.Address>>

    /**
     * Shares the address/zipcodes path with getPinCodes and is set apart only by the extra zipcode
     * query and a Boolean body.
     */
    @GET("address/zipcodes")
    fun addressVerification(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Query("country") country: String, @Query("state") state: String, @Query("city") city: String, @Query("zipcode") zipcode: String): Call<Boolean>

    @GET("store/categories/")
    fun getStoreCategories(@Header("user-id") forUserId: Long,@Query("vendorId") vendorId: Long): Call<ArrayList<StoreCategory>>

    /**
     * Sends the whole list of CartAdd changes as one request body.
     */
    @POST("store/cart/modify")
    fun modifyCart(@Header("user-id") forUserId: Long, @Query("vendorId") vendorId: Long, @Body cartModifications: List<CartAdd>): Call<Void>
}
