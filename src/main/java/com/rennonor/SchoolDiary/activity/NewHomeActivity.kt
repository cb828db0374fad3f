package com.rennonor.SchoolDiary.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivity
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity

/** The home screen of the signed-in user; each part of the app is reached from here. */
open class NewHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val user = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).currentUser
        findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_user, user?.firstName.orEmpty(), user?.lastName.orEmpty())
        findViewById<TextView>(R.id.channelsButton).setOnClickListener {
            startActivity(Intent(this, ChannelListActivity::class.java))
        }
        findViewById<TextView>(R.id.eventsButton).setOnClickListener { startActivity(Intent(this, EventsAgendaActivity::class.java)) }
    }
}
