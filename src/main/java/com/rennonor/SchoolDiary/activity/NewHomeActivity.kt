package com.rennonor.SchoolDiary.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity
import com.rennonor.SchoolDiary.activity.v2.ExamReportActivity
import com.rennonor.SchoolDiary.pojo.Child

/** The home screen of the signed-in user; each part of the app is reached from here. */
open class NewHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val user = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).currentUser
        findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_user, user?.firstName.orEmpty(), user?.lastName.orEmpty())
        findViewById<TextView>(R.id.eventsButton).setOnClickListener { startActivity(Intent(this, EventsAgendaActivity::class.java)) }
        val children = user?.children.orEmpty()
        findViewById<TextView>(R.id.examReportsButton).apply {
            visibility = if (children.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { pickChild(children) { startActivity(Intent(this@NewHomeActivity, ExamReportActivity::class.java).putExtra("child_details", it)) } }
        }
    }

    /** Goes on with the only child, or with the one the user picks from a list. */
    private fun pickChild(children: List<Child>, then: (Child) -> Unit) {
        if (children.size == 1) return then(children[0])
        AlertDialog.Builder(this).setTitle(R.string.select_a_child)
            .setItems(children.map { it.fullName }.toTypedArray()) { _, which -> then(children[which]) }.show()
    }
}
