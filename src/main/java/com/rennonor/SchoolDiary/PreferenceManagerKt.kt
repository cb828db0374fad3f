package com.rennonor.SchoolDiary

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** A push notification remembered until the user has seen it. */
class PushDetails(val notificationText: String?)

/**
 * App-wide preferences, the same for every user of the device: the signed-in account and
 * one-time start-up flags. Per-user data lives in [UserPreferenceManager].
 */
object PreferenceManagerKt {
    private const val AUTHORIZATION = "authorization"
    private const val LOGGED_IN_USER_ID = "logged_in_user_id"
    private const val HAS_MIGRATED_TOKEN = "has_migrated_token"
    private const val FILES_COPIED = "files_copied"
    private const val PUSH_DETAILS = "push_details"
    private const val LANGUAGE = "language"
    private const val CAMERA_URI = "camera_uri"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun getAuthorization(context: Context): String? = prefs(context).getString(AUTHORIZATION, null)

    /** Keeps the token of a sign-in; the calls that follow send it and the user id. */
    fun setAuthorization(token: String?, userId: Long, context: Context) {
        prefs(context).edit().putString(AUTHORIZATION, token).putLong(LOGGED_IN_USER_ID, userId)
            .putBoolean(HAS_MIGRATED_TOKEN, token != null).apply()
    }

    fun getLoggedInUserId(context: Context): Long = prefs(context).getLong(LOGGED_IN_USER_ID, 0L)

    fun getHasMigratedToken(context: Context): Boolean = prefs(context).getBoolean(HAS_MIGRATED_TOKEN, false)

    /** The language the user picked for the app, "en" unless changed. */
    fun getLanguage(context: Context): String = prefs(context).getString(LANGUAGE, "en") ?: "en"

    /** Where the camera writes the photo being taken, kept across the camera app's round trip. */
    fun setCameraURI(uri: String, context: Context) {
        prefs(context).edit().putString(CAMERA_URI, uri).apply()
    }

    fun getCameraURI(context: Context): Uri? = prefs(context).getString(CAMERA_URI, null)?.let { Uri.parse(it) }

    fun isFilesCopied(context: Context): Boolean = prefs(context).getBoolean(FILES_COPIED, false)

    fun setIsFilesCopied(value: Boolean, context: Context) {
        prefs(context).edit().putBoolean(FILES_COPIED, value).apply()
    }

    fun getPushdetails(context: Context): List<PushDetails> {
        val json = prefs(context).getString(PUSH_DETAILS, null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<PushDetails>>() {}.type)
    }

    fun setPushdetails(list: List<PushDetails>?, context: Context) {
        prefs(context).edit().putString(PUSH_DETAILS, list?.let { Gson().toJson(it) }).apply()
    }
}
