/*
 * A store vendor record with an id, a name, optional categories and an integer priority; each
 * field starts at zero or null.
 */
package com.rennonor.SchoolDiary.pojo

import java.io.Serializable
import java.util.ArrayList

class StoreVendor : Serializable {

    var id: Long = 0

    var name: String? = null

    var categories: ArrayList<StoreCategory>? = null


    var priority: Int = 0
}
