/*
 * Loads country entries from a raw JSON resource and returns them as a mutable list sorted by
 * name, optionally with one country repeated at the top.
 */
package com.rennonor.SchoolDiary.pojo

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.R

data class CountryCode(
        val name: String,
        val code: String,
        val dialCode: Int,
        val displayDialCode: String
) {
    companion object {
        fun getCountryCodes(context: Context, defaultDialCode: Int? = null): ArrayList<CountryCode> {
            // Reads the whole stream and decodes it with the platform default charset. The use
            // block closes the stream even if reading fails.
            val countryCodes = context.resources.openRawResource(R.raw.country_codes).use {
                val bytes = it.readBytes()
                String(bytes)
            }
            val type = object : TypeToken<List<CountryCode>>() {}.type
            // The list is sorted before the lookup below, so the default entry is the
            // alphabetically first country with that dial code.
            val list = ArrayList(Gson().fromJson<List<CountryCode>>(countryCodes, type)
                    .sortedBy { it.name })
            // Put the default country on top of the list as well
            if (defaultDialCode != null && defaultDialCode != 0) {
                // The entry is copied, not moved, so it appears twice. For example, dial code 44
                // puts its match at index 0 and keeps the original in its sorted place. A null or
                // zero code skips this step, and a code with no match leaves the list unchanged.
                list.firstOrNull { it.dialCode == defaultDialCode }?.let {
                    list.add(0, it)
                }
            }
            return list
        }
    }
}
