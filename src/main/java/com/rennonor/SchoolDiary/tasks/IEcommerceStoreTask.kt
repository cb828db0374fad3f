/*
 * Declares the store operations for a user and vendor: location lookups (states, cities, pin
 * codes, reverse zip lookup, address checks), store categories, vendors, store type and payment
 * gateways. Each member except getAllStoreCategories is a suspend function that returns a Result
 * wrapper.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.StoreCategory
import com.rennonor.SchoolDiary.pojo.StoreVendor
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.StoreType

interface IEcommerceStoreTask {

    suspend fun getCities(
        forUserId: Long,
        vendorId: Long,
        country: String,
        state: String
    ): Result<ArrayList<String>>

    suspend fun getStoreCategories(
        forUserId: Long,
        vendorId: Long,
        childId: Long
    ): Result<ArrayList<StoreCategory>>

    /**
     * The answer comes back as a Boolean inside a Result, so a failed call and a rejected address
     * are separate outcomes.
     */
    suspend fun addressVerification(
        forUserId: Long,
        vendorId: Long,
        country: String,
        state: String,
        city: String,
        zipCode: String
    ): Result<Boolean>

    suspend fun reverseZipCode(
        forUserId: Long,
        vendorId: Long,
        country: String,
        zipCode: String
    ): Result<ArrayList<UserResponse.Address>>

    suspend fun getStates(forUserId: Long, vendorId: Long, country: String): Result<ArrayList<String>>

    /**
     * This method is not suspend and returns a plain list with no Result, so its signature has no
     * error case for callers to handle.
     */
    fun getAllStoreCategories(forUserId: Long, vendorId: Long, childId: Long): ArrayList<StoreCategory>
    suspend fun getPaymentGateways(forUserId: Long, type: Int, orderId: Long): Result<ArrayList<UserResponse.PaymentGatewaysV2>>
    /**
     * Unlike getPaymentGateways, this takes no orderId and no vendorId, only the user and the
     * type.
     */
    suspend fun getPaymentGatewaysForFees(forUserId: Long, type: Int): Result<ArrayList<UserResponse.PaymentGatewaysV2>>

    suspend fun getPinCodes(
        forUserId: Long,
        vendorId: Long,
        country: String,
        state: String, city: String
    ): Result<ArrayList<String>>

    suspend fun getVendors(forUserId: Long, childId: Long): Result<ArrayList<StoreVendor>>
    /**
     * vendorId is the vendor whose store type is wanted for this child.
     */
    suspend fun getStoreType(forUserId: Long, childId: Long, vendorId: Long): Result<StoreType>

}
