package com.rennonor.SchoolDiary

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rennonor.SchoolDiary.pojo.EventDetails
import com.rennonor.SchoolDiary.pojo.FeesData
import com.rennonor.SchoolDiary.pojo.Summary
import com.rennonor.SchoolDiary.pojo.Question
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.services.models.AttendanceTypesResponse

/**
 * Preferences kept apart for each user of the device: the cached user record and what the
 * screens cache for that user.
 */
class UserPreferenceManager private constructor(val userSharedPreferences: SharedPreferences) {

    var unAuthorized: Boolean
        get() = userSharedPreferences.getBoolean("un_authorized", false)
        set(value) = userSharedPreferences.edit().putBoolean("un_authorized", value).apply()

    var currentUser: UserResponse?
        get() = userSharedPreferences.getString("current_user", null)?.let { Gson().fromJson(it, UserResponse::class.java) }
        set(value) = userSharedPreferences.edit().putString("current_user", Gson().toJson(value)).apply()

    val userRole: String?
        get() = currentUser?.role

    /** The server times of the last sync of each list; the next call asks only for what is newer. */
    var contactTimeNewerThan: String
        get() = userSharedPreferences.getString("contact_time_newer_than", "") ?: ""
        set(value) = userSharedPreferences.edit().putString("contact_time_newer_than", value).apply()

    var newerThanDateTime: String?
        get() = userSharedPreferences.getString("newer_than_date_time", null)
        set(value) = userSharedPreferences.edit().putString("newer_than_date_time", value).apply()

    val gradeTimeNewerThan: String?
        get() = userSharedPreferences.getString("grade_time_newer_than", null)

    var childrenTimeNewerThan: String?
        get() = userSharedPreferences.getString("children_time_newer_than", null)
        set(value) = userSharedPreferences.edit().putString("children_time_newer_than", value).apply()

    /** The attendance types that the cached user record carries. */
    val attendanceTypesData: ArrayList<AttendanceTypesResponse>?
        get() = currentUser?.attendanceTypes?.let { ArrayList(it) }

    /** The events of the month last listed, with the ones added since; empty when none is cached. */
    var eventDetails: EventDetails
        get() = userSharedPreferences.getString("event_details", null)?.let { Gson().fromJson(it, EventDetails::class.java) } ?: EventDetails()
        set(value) = userSharedPreferences.edit().putString("event_details", Gson().toJson(value)).apply()

    /** The cached home screen summary, or null. */
    var summary: Summary?
        get() = userSharedPreferences.getString("summary", null)?.let { Gson().fromJson(it, Summary::class.java) }
        set(value) = userSharedPreferences.edit().putString("summary", Gson().toJson(value)).apply()

    fun getRepliesNewerThanDateTime(channelMessageId: Long): String? =
        userSharedPreferences.getString("replies_newer_than_$channelMessageId", null)

    fun setRepliesNewerThanDateTime(channelMessageId: Long, dateTime: String) =
        userSharedPreferences.edit().putString("replies_newer_than_$channelMessageId", dateTime).apply()

    fun getObservationTimeNewerThan(childId: Long): String? =
        userSharedPreferences.getString("observation_time_newer_than_$childId", null)

    /** The cached fee years of one child. */
    fun getFeesChild(childId: Long): List<FeesData> {
        val json = userSharedPreferences.getString("fees_child_$childId", null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<FeesData>>() {}.type)
    }

    /** Caches a fee list from the server under the child that its entries belong to. */
    fun setFeesChild(json: String) {
        val list: List<FeesData> = Gson().fromJson(json, object : TypeToken<List<FeesData>>() {}.type) ?: return
        val editor = userSharedPreferences.edit()
        list.groupBy { it.childId }.forEach { (childId, fees) -> editor.putString("fees_child_$childId", Gson().toJson(fees)) }
        editor.apply()
    }

    /** The questions of the questionnaire being written, staged until it is posted. */
    var questionList: ArrayList<Question>?
        get() = userSharedPreferences.getString("question_list", null)
            ?.let { Gson().fromJson(it, object : TypeToken<ArrayList<Question>>() {}.type) }
        set(value) = userSharedPreferences.edit().putString("question_list", value?.let { Gson().toJson(it) }).apply()

    companion object {
        @JvmOverloads
        fun forUser(userId: Long, context: Context = AppRennonor.getAppContext()): UserPreferenceManager =
            UserPreferenceManager(context.getSharedPreferences("user_$userId", Context.MODE_PRIVATE))
    }
}
