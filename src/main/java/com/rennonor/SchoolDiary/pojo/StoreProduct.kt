package com.rennonor.SchoolDiary.pojo

import java.io.Serializable

/** A product of the store; quantity is what a cart or an order holds of it. */
class StoreProduct : Serializable {
    var id: Long = 0
    var name: String? = null
    var price: Double = 0.0
    var quantity: Int = 0
}
