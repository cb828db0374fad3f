/*
 * Implements the store side of the app over the school API: address lookups from country down to
 * pin code, vendors, categories and products, payment gateways, and cart changes. One StoreService
 * is created from the given Retrofit and shared by every call. Each suspend method passes its Call
 * to awaitResult and returns the Result it yields. getAllStoreCategories is the only method that
 * blocks, and it turns any failure into an empty list.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.CartAdd
import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.StoreService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.StoreType
import retrofit2.Retrofit

/** [IEcommerceStoreTask] over the school API's [StoreService]. */
class EcommerceStoreTask(retrofit: Retrofit) : IEcommerceStoreTask {
    private val service: StoreService = retrofit.create(StoreService::class.java)

    /**
     * The country and state narrow the cities, and getPinCodes then takes the city in turn.
     */
    override suspend fun getCities(forUserId: Long, vendorId: Long, country: String, state: String): Result<ArrayList<String>> =
        awaitResult(service.getCities(forUserId, vendorId, country, state))

    /** The server lists a vendor's categories for every child alike. */
    override suspend fun getStoreCategories(forUserId: Long, vendorId: Long, childId: Long): Result<ArrayList<StoreCategory>> =
        awaitResult(service.getStoreCategories(forUserId, vendorId))

    override suspend fun addressVerification(forUserId: Long, vendorId: Long, country: String, state: String, city: String, zipCode: String): Result<Boolean> =
        awaitResult(service.addressVerification(forUserId, vendorId, country, state, city, zipCode))

    /**
     * Works from a zip code back to whole addresses, the reverse of the getStates, getCities and
     * getPinCodes chain.
     */
    override suspend fun reverseZipCode(forUserId: Long, vendorId: Long, country: String, zipCode: String): Result<ArrayList<UserResponse.Address>> =
        awaitResult(service.reverseZipCode(forUserId, vendorId, country, zipCode))

    override suspend fun getStates(forUserId: Long, vendorId: Long, country: String): Result<ArrayList<String>> =
        awaitResult(service.getStates(forUserId, vendorId, country))

    /** Blocks the calling thread; an empty list when the call fails. */
    override fun getAllStoreCategories(forUserId: Long, vendorId: Long, childId: Long): ArrayList<StoreCategory> = try {
        // execute() runs on the calling thread. body() is null on a non-2xx answer, and that also
        // gives an empty list. So an empty result can mean no categories, an error status or no
        // connection.
        service.getStoreCategories(forUserId, vendorId).execute().body() ?: ArrayList()
    } catch (e: Exception) {
        ArrayList()
    }

    /**
     * orderId ties the gateways to one store order; getPaymentGatewaysForFees asks the same
     * question for fees, with no order.
     */
    override suspend fun getPaymentGateways(forUserId: Long, type: Int, orderId: Long): Result<ArrayList<UserResponse.PaymentGatewaysV2>> =
        awaitResult(service.getPaymentGateWaysForStore(forUserId, type, orderId))

    override suspend fun getPaymentGatewaysForFees(forUserId: Long, type: Int): Result<ArrayList<UserResponse.PaymentGatewaysV2>> =
        awaitResult(service.getPaymentGateWaysForFees(forUserId, type))

    override suspend fun getPinCodes(forUserId: Long, vendorId: Long, country: String, state: String, city: String): Result<ArrayList<String>> =
        awaitResult(service.getPinCodes(forUserId, vendorId, country, state, city))

    /**
     * Vendors are asked for per child.
     */
    override suspend fun getVendors(forUserId: Long, childId: Long): Result<ArrayList<StoreVendor>> =
        awaitResult(service.getVendors(forUserId, childId))

    /** The service takes the vendor before the child. */
    override suspend fun getStoreType(forUserId: Long, childId: Long, vendorId: Long): Result<StoreType> =
        awaitResult(service.getStoreType(forUserId, vendorId, childId))

    /** A vendor's store for a child, its categories with their products. */
    suspend fun getVendorStoreProducts(forUserId: Long, childId: Long, vendorId: Long): Result<StoreType> =
        awaitResult(service.getVendorStoreProducts(forUserId, childId, vendorId))

    /** Sets quantities in a child's cart; Ok carries no value. */
    suspend fun modifyCart(forUserId: Long, vendorId: Long, cartModifications: List<CartAdd>): Result<Void?> =
        awaitResult(service.modifyCart(forUserId, vendorId, cartModifications))
}
