package com.rennonor.SchoolDiary.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.UserPreferenceManager

/** Helpers that many screens share. */
object Common {
    /** True when the school has switched on the module with this code for the user. */
    fun checkModule(context: Context, moduleCode: String, userId: Long): Boolean =
        UserPreferenceManager.forUser(userId, context).currentUser?.modules?.contains(moduleCode) == true

    /** Shows the screen's title and subtitle in its action bar, with the way back. */
    fun showActionBar(activity: AppCompatActivity, title: String, subtitle: String?) {
        activity.supportActionBar?.apply {
            this.title = title
            this.subtitle = subtitle
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /** Opens a help page (a video) in the app that shows web links. */
    fun navigateToHelp(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
