/*
 * A started, unbound service that drives a video upload and shows its progress in one foreground
 * notification with id 23. onStartCommand reads the two paths, a ChannelMessage and a user id from
 * the intent, builds the shared notification builder and launches the block from
 * onStartCommandTask. getCompressedFilePath and uploadFile each reset that builder to an
 * indeterminate bar with their own title and re-post it before running their block, and
 * uploadFile's block runs on the IO dispatcher. All coroutines share one SupervisorJob, so one
 * failing child does not cancel the others.
 */
package com.rennonor.SchoolDiary.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.R
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.tasks.IVideoUploadTask
import com.rennonor.SchoolDiary.util.Logger
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class VideoUploadingService : Service(), CoroutineScope {

    /**
     * Set in onStartCommand, so reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var channelMessage: ChannelMessage

    internal lateinit var builder: NotificationCompat.Builder

    /**
     * Resolved when the service is constructed, and the cast fails unless the application context
     * is an AppRennonor.
     */
    internal val videoUploadTask : IVideoUploadTask = (AppRennonor.getAppContext() as AppRennonor).dataTasksComponent.videoUploadTask

    /**
     * Stays empty until something assigns it, and getCompressedFilePath returns whatever it holds.
     */
    internal var filePath : String = ""

    internal var oldPath : String = ""

    internal var newPath : String = ""

    /**
     * Both bounds are only passed with indeterminate set to true, so the bar never shows a real
     * fraction.
     */
    private var minProgress = 0
    private val maxProgress = 100
    private val sJob: Job = SupervisorJob()
    /**
     * Launches without an explicit dispatcher run on the main thread, and all of them are children
     * of sJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + sJob

    private lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        Logger.logger("VideoUploadingService onCreate ")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        // A missing extra makes the !! throw a NullPointerException and crash the start.
        oldPath = intent.getStringExtra("oldPath")!!
        newPath = intent.getStringExtra("newPath")!!
        // A missing or differently typed extra makes this cast throw.
        channelMessage = intent.getSerializableExtra("channelMessage") as ChannelMessage
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager

        builder = NotificationCompat.Builder(this, "Notification Video Upload").apply {
            setContentTitle("Preparing video for upload")
            setSmallIcon(R.drawable.arrow_upward)
            priority = NotificationCompat.PRIORITY_DEFAULT
            setOngoing(false)
            setAutoCancel(true)
        }
        // Channels exist only from API 26, so older devices keep the channel id given to the
        // builder above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val notificationChannel = NotificationChannel("com.eurokids.eurokidscare_notifications_default","Notification Channel",
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "Notification's channel for app notifications"
            builder.setChannelId("com.eurokids.eurokidscare_notifications_default")
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // Falls back to 0 when the intent carries no user id.
        val forUserId = intent.getLongExtra("forUserId", 0)
        // Dispatchers.Main posts the block instead of running it at once, so startForeground below
        // runs before the block's first step.
        launch(block = onStartCommandTask(forUserId))
        startForeground(23, builder.build())
        // The system will not recreate the service with a null intent if it is killed.
        return START_NOT_STICKY
    }

    internal fun uploadFile(forUserId: Long,file: File, channelMessage: ChannelMessage) {
        // Passed by value, so any change made inside the upload block is not seen here.
        var isAlreadySent = false
        val notificationManager = NotificationManagerCompat.from(this@VideoUploadingService)

       builder.setProgress(
            maxProgress,
            minProgress,
            true
        ).setContentTitle("Uploading your video.")

        notificationManager.notify(23, builder.build())

        // Dispatchers.IO replaces the main dispatcher but keeps sJob as the parent.
        launch(Dispatchers.IO, block = uploadFileTask(isAlreadySent,forUserId,file, channelMessage))
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Returning null means clients cannot bind.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    internal suspend fun getCompressedFilePath( oldPath: String, newPath: String,forUserId : Long): String {
        val notificationManager = NotificationManagerCompat.from(this@VideoUploadingService)

        builder.setProgress(
            maxProgress,
            minProgress,
            true
        ).setContentTitle("Preparing video for upload")

        notificationManager.notify(23, builder.build())

        // Suspends until the block and all its children finish, so filePath is read only after
        // them.
        coroutineScope(
            block = getCompressedFilePathBlock(oldPath, newPath, forUserId)
        )

        return filePath
    }
}
