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
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.util.Constants

/** The home screen of the signed-in user; each part of the app is reached from here. */
open class NewHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val user = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).currentUser
        findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_user, user?.firstName.orEmpty(), user?.lastName.orEmpty())
        findViewById<TextView>(R.id.eventsButton).setOnClickListener { startActivity(Intent(this, EventsAgendaActivity::class.java)) }
        findViewById<View>(R.id.feesButton).setOnClickListener {
            pickChild(user?.children.orEmpty()) { openForChild(Constants.FEES_ACTIVITY, it) }
        }
    }

    /** Opens a child's screen of a part at once for one child, after a choice for several. */
    private fun pickChild(children: List<Child>, open: (Child) -> Unit) {
        if (children.size == 1) {
            open(children[0])
        } else if (children.isNotEmpty()) {
            AlertDialog.Builder(this)
                .setItems(children.map { it.fullName }.toTypedArray()) { _, which -> open(children[which]) }
                .show()
        }
    }

    private fun openForChild(screen: Class<*>, child: Child) {
        startActivity(Intent(this, screen).putExtra("child_details", child))
    }
}
