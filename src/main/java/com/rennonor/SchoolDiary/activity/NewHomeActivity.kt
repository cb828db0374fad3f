package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager

/** The home screen of the signed-in user; each part of the app is reached from here. */
open class NewHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val user = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).currentUser
        findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_user, user?.firstName.orEmpty(), user?.lastName.orEmpty())
        findViewById<android.view.View>(R.id.attendanceButton).setOnClickListener {
            startActivity(Intent(this, AttendanceActivity::class.java))
        }
    }
}
