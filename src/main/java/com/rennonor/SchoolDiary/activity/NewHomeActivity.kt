/*
 * Builds the home screen from the cached record of the signed-in user and starts the contact sync
 * for that user. Screens that need a child go through pickChild, which asks the user only when
 * there is more than one child. The video and photo buttons open a system picker, and
 * onActivityResult routes the result by request code. A picked video is copied into the cache and
 * handed to VideoUploadingService with the typed message. Picked photos are shown in
 * ImagePreviewFragment.
 */
package com.rennonor.SchoolDiary.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.UserPreferenceManager
import com.rennonor.SchoolDiary.async.ContactSync
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivity
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity
import com.rennonor.SchoolDiary.activity.v2.ExamReportActivity
import com.rennonor.SchoolDiary.activity.v3.StoreVerticalViewActivity
import com.rennonor.SchoolDiary.fragments.ImagePreviewFragment
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.pojo.Child
import com.rennonor.SchoolDiary.pojo.MediaDetails
import com.rennonor.SchoolDiary.services.VideoUploadingService
import com.rennonor.SchoolDiary.util.Constants
import java.io.File

/** The home screen of the signed-in user; each part of the app is reached from here. */
open class NewHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // With no cached record, the user is null and the welcome text gets empty names.
        val user = UserPreferenceManager.forUser(AppRennonor.getLoggedInUserId(), this).currentUser
        findViewById<TextView>(R.id.welcomeText).text =
            getString(R.string.welcome_user, user?.firstName.orEmpty(), user?.lastName.orEmpty())
        findViewById<android.view.View>(R.id.attendanceButton).setOnClickListener {
            startActivity(Intent(this, AttendanceActivity::class.java))
        }
        // Runs each time the screen is created, for the user who is signed in at that moment.
        ContactSync.start(AppRennonor.getLoggedInUserId())
        findViewById<TextView>(R.id.channelsButton).setOnClickListener {
            startActivity(Intent(this, ChannelListActivity::class.java))
        }
        findViewById<Button>(R.id.contactsButton).setOnClickListener {
            startActivity(Intent(this, TagsContactsListActivity::class.java).setAction(Intent.ACTION_MAIN))
        }
        findViewById<TextView>(R.id.eventsButton).setOnClickListener { startActivity(Intent(this, EventsAgendaActivity::class.java)) }
        // Empty when there is no cached user or the user has no children; of the buttons, only
        // exam reports is hidden in that case.
        val children = user?.children.orEmpty()
        findViewById<TextView>(R.id.examReportsButton).apply {
            visibility = if (children.isEmpty()) View.GONE else View.VISIBLE
            // The chosen child travels as the "child_details" extra, as it does for fees and the
            // store.
            setOnClickListener { pickChild(children) { startActivity(Intent(this@NewHomeActivity, ExamReportActivity::class.java).putExtra("child_details", it)) } }
        }
        findViewById<View>(R.id.feesButton).setOnClickListener {
            pickChild(children) { startActivity(Intent(this, Constants.FEES_ACTIVITY).putExtra("child_details", it)) }
        }
        findViewById<View>(R.id.storeButton).setOnClickListener {
            pickChild(children) { startActivity(Intent(this, StoreVerticalViewActivity::class.java).putExtra("child_details", it)) }
        }
        findViewById<TextView>(R.id.liveViewButton).setOnClickListener {
            // The typed address, trimmed, goes to the player as the "url" extra.
            startActivity(Intent(this, RtspPlayerActivity::class.java)
                .putExtra("url", findViewById<EditText>(R.id.streamUrl).text.toString().trim()))
        }
        findViewById<TextView>(R.id.uploadVideoButton).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), Constants.PICK_VIDEO)
        }
        findViewById<TextView>(R.id.photosButton).setOnClickListener {
            // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which then arrive as
            // clip data.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_PHOTOS)
        }
        findViewById<View>(R.id.questionnairesButton).setOnClickListener {
            // Named by class: QuestionnairesActivity is compiled after this file (second Kotlin pass).
            val questionnaires = { childId: Long ->
                startActivity(Intent().setClassName(this, "com.rennonor.SchoolDiary.activity.QuestionnairesActivity")
                    .putExtra(getString(R.string.type), "Questionnaire").putExtra("childId", childId))
            }
            // Staff have no children of their own: they see the school's questionnaires (child 0).
            if (children.isEmpty()) questionnaires(0L) else pickChild(children) { questionnaires(it.id) }
        }
    }

    /** Goes on with the only child, or with the one the user picks from a list. */
    private fun pickChild(children: List<Child>, then: (Child) -> Unit) {
        if (children.size == 1) return then(children[0])
        // The dialog lists full names in the same order as the children, so the tapped index picks
        // the right child.
        AlertDialog.Builder(this).setTitle(R.string.select_a_child)
            .setItems(children.map { it.fullName }.toTypedArray()) { _, which -> then(children[which]) }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one that returns no data, does nothing.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            Constants.PICK_VIDEO -> data.data?.let { uploadVideo(it) }
            PICK_PHOTOS -> showPhotos(data)
        }
    }

    /** Copies the picked video into a file and has VideoUploadingService send it with the typed message. */
    private fun uploadVideo(picked: Uri) {
        // The extension follows the picked MIME type. A type containing "3gp", such as video/3gpp,
        // gives VID_, the current milliseconds and .3gp; any other type, or no type, gives .mp4.
        val name = "VID_" + System.currentTimeMillis() + if (contentResolver.getType(picked).orEmpty().contains("3gp")) ".3gp" else ".mp4"
        val oldFile = File(cacheDir, name)
        // use closes both streams once the copy ends; if the resolver gives no stream, nothing is
        // copied.
        contentResolver.openInputStream(picked)?.use { input -> oldFile.outputStream().use { input.copyTo(it) } }
        val message = ChannelMessage()
        message.text = findViewById<EditText>(R.id.videoMessage).text.toString().trim()
        // oldPath is the cached copy. newPath is a file of the same name under
        // Constants.DIR_VIDEO_SENT in the app's external files directory, or in the internal files
        // directory when external storage is unavailable.
        val intent = Intent(this, VideoUploadingService::class.java)
            .putExtra("oldPath", oldFile.path)
            .putExtra("newPath", (getExternalFilesDir(null) ?: filesDir).path + Constants.DIR_VIDEO_SENT + "/" + name)
            .putExtra("channelMessage", message)
            .putExtra("forUserId", AppRennonor.getLoggedInUserId())
        // On Android 8 and later, this starts the service as a foreground service, which has to
        // enter the foreground soon after it starts.
        ContextCompat.startForegroundService(this, intent)
    }

    /** Shows the picked photos full screen from the first one. */
    private fun showPhotos(data: Intent) {
        val uris = ArrayList<Uri>()
        // Several picked images come as clip data; a single one may come only as the data URI.
        val clip = data.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
        } else {
            data.data?.let { uris.add(it) }
        }
        val mediaList = ArrayList(uris.map { MediaDetails(contentResolver.getType(it) ?: "image/*", it.lastPathSegment, it.toString()) })
        if (mediaList.isNotEmpty()) {
            ImagePreviewFragment(0, mediaList).show(supportFragmentManager, "preview")
        }
    }

    companion object {
        /**
         * Must differ from Constants.PICK_VIDEO, because onActivityResult tells the two pickers
         * apart only by request code.
         */
        private const val PICK_PHOTOS = 41
    }
}
