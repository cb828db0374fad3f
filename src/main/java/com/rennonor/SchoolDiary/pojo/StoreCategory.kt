package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList

/** A category of a vendor's store, with its products when the server sends them. */
class StoreCategory : Serializable {
    var id: Long = 0
    var name: String? = null
    var products: ArrayList<StoreProduct>? = null
}
