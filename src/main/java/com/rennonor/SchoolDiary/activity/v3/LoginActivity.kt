/*
 * Signs a user in through two background tasks run one after the other, and ties the screen's
 * coroutines to its lifetime. The activity is its own CoroutineScope on the main dispatcher, bound
 * to one Job that onDestroy cancels. onCreate wires the button to signIn and hands the rest of the
 * setup to LoginActivityOnCreateRunnable. signIn runs LogInTask. When it succeeds, it stores the
 * token and starts CurrentUserTask, and that task's success calls openHome. Every failure goes
 * through showMessage, which shows the text and enables the button again. openHome is public
 * because DelayedLoginRunnable calls it too.
 */
package com.rennonor.SchoolDiary.activity.v3

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.async.TaskExecutor
import com.rennonor.SchoolDiary.async.UserTask
import com.rennonor.SchoolDiary.listener.CustomListener
import com.rennonor.SchoolDiary.pojo.Authorization
import com.rennonor.SchoolDiary.pojo.UserResponse
import com.rennonor.SchoolDiary.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.random.Random

/**
 * The launcher: a user name and password form over a slowly panning school image. A sign-in
 * keeps the returned token, caches the user and opens the home screen.
 */
class LoginActivity : AppCompatActivity(), CoroutineScope {
    private val job = Job()
    /**
     * Main plus job: coroutines launched in this scope touch views directly, and they all stop
     * when job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /** Pans the background from the other end; picked at random for each start. */
    val panFromOtherEnd = Random.nextBoolean()
    lateinit var slidingImage: View
    var startTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        slidingImage = findViewById<ImageView>(R.id.loginImage)
        findViewById<Button>(R.id.loginButton).setOnClickListener { signIn() }
        // Runs after the content view, slidingImage and the click listener are set. Reading the
        // lateinit slidingImage before its assignment would throw.
        LoginActivityOnCreateRunnable(this).run()
    }

    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * listFiles gives null when dir is not a directory or cannot be read, so the result is then
     * empty. Subdirectories are left out.
     */
    fun getListFiles(dir: File): List<File> = dir.listFiles()?.filter { it.isFile } ?: emptyList()

    fun moveFile(srcDir: String, fileName: String, dstDir: String) {
        File(dstDir).mkdirs()
        File(srcDir, fileName).renameTo(File(dstDir, fileName))
    }

    /**
     * The user name is trimmed, so "  " counts as empty. The password is taken as typed, so spaces
     * in it count.
     */
    private fun signIn() {
        val userName = findViewById<EditText>(R.id.username).text.toString().trim()
        val password = findViewById<EditText>(R.id.password).text.toString()
        if (userName.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.please_enter_username_and_password))
            return
        }
        // Stays disabled while the tasks run, so a second tap cannot start a second sign-in. Only
        // showMessage enables it again.
        findViewById<Button>(R.id.loginButton).isEnabled = false
        val appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        TaskExecutor.execute(UserTask.LogInTask(this, userName, password, appVersion, object : CustomListener.LogInListener {
            override fun onSuccess(authorization: Authorization, childId: Long) {
                // The token is saved before the user is fetched. DelayedLoginRunnable also needs a
                // cached current user, so a token alone does not skip this screen.
                PreferenceManagerKt.setAuthorization(authorization.token, childId, this@LoginActivity)
                UserTask.CurrentUserTask(userListener, childId).execute()
            }

            override fun onError(errorReason: String?) = showMessage(errorReason ?: getString(R.string.msg_login_failed))

            override fun onUnauthorized() = showMessage(getString(R.string.msg_login_failed))
        }))
    }

    /**
     * A property, so it is built with the activity and is ready before any sign-in can use it.
     */
    private val userListener = object : CustomListener.UserListener {
        override fun onSuccess(userResponse: UserResponse, forUserId: Long) = openHome()

        override fun onError() = showMessage(getString(R.string.error_occured_At_server_please_try_again))

        override fun onUnauthorized() = showMessage(getString(R.string.unauthorized_access))
    }

    private fun showMessage(message: String) {
        findViewById<Button>(R.id.loginButton).isEnabled = true
        findViewById<TextView>(R.id.descriptionText).text = message
    }

    /**
     * finish takes the login screen off the back stack, so Back from home does not return here.
     */
    fun openHome() {
        startActivity(Intent(this, Constants.HOME_ACTIVITY))
        finish()
    }
}
