package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.StoreCategory
import java.util.ArrayList

/** How a vendor's store is laid out for a child, with its categories. */
class StoreType {
    var vendorId: Long = 0
    var storeType: String? = null
    var categories: ArrayList<StoreCategory>? = null
}
