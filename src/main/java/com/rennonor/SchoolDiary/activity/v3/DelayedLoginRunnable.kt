package com.rennonor.SchoolDiary.activity.v3

import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.UserPreferenceManager

/**
 * Runs shortly after the login screen shows: a user who is still signed in, with a cached
 * record, goes on to the home screen without typing the password again.
 */
class DelayedLoginRunnable(private val onCreateRunnable: LoginActivityOnCreateRunnable) : Runnable {
    override fun run() {
        val activity = onCreateRunnable.activity
        val userId = PreferenceManagerKt.getLoggedInUserId(activity)
        if (activity.isFinishing || userId == 0L || PreferenceManagerKt.getAuthorization(activity) == null) return
        val user = UserPreferenceManager.forUser(userId, activity)
        if (user.currentUser != null && !user.unAuthorized) activity.openHome()
    }
}
