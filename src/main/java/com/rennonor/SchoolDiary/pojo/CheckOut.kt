/*
 * Holds a checkout summary read from JSON: the order id, the cart products, the status, and the
 * amounts, charges, tax and fee that make up the total. It is Serializable, so the whole object
 * can be passed on as one value.
 */
package com.rennonor.SchoolDiary.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CheckOut : Serializable {


    var orderId: Long = 0

    var cartProducts: List<StoreProduct>? = null

    var cartAmount: Double = 0.toDouble()

    var totalAmount: Double = 0.toDouble()

    var status: String? = null

    var statusCode: Int = 0

    var deliveryCharges: Double = 0.toDouble()

    var deliveryChargeMessage: String? = null

    // Gson can leave this null when the key is missing from the response
    var alternateAddressConfig: AlternateAddressConfig = AlternateAddressConfig.NOT_REQUIRED
        get() = field ?: AlternateAddressConfig.NOT_REQUIRED

    var deliverTo: String? = null

    var tax: Double = 0.toDouble()

    var convenienceFee: Double = 0.toDouble()

    /**
     * This read-only alias always returns totalAmount, not cartAmount plus charges.
     */
    val price: Double
        get() = totalAmount


    /**
     * Gson maps the JSON strings notRequired, optional and mandatory to these constants. An
     * unrecognised string becomes null, which the getter above turns into NOT_REQUIRED.
     */
    enum class AlternateAddressConfig {
        @SerializedName("notRequired")
        NOT_REQUIRED,
        @SerializedName("optional")
        OPTIONAL,
        @SerializedName("mandatory")
        MANDATORY;
    }

}
