package com.rennonor.SchoolDiary.services

import androidx.core.app.NotificationManagerCompat
import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.util.Logger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The coroutine blocks of VideoUploadingService: prepare the video, upload it, then end the
 * service with a notification that tells how it went.
 */

/** Prepares the video at oldPath, then uploads it with the channel message; a failed preparation ends the service. */
internal fun VideoUploadingService.onStartCommandTask(forUserId: Long): suspend CoroutineScope.() -> Unit = {
    val path = getCompressedFilePath(oldPath, newPath, forUserId)
    if (path.isEmpty()) {
        uploadFinished(false)
    } else {
        uploadFile(forUserId, File(path), channelMessage)
    }
}

/**
 * Puts the video to upload at newPath and sets filePath to it, or to "" when the video cannot be
 * read. No transcoder is part of the app, so the video is copied as it is.
 */
internal fun VideoUploadingService.getCompressedFilePathBlock(oldPath: String, newPath: String, forUserId: Long): suspend CoroutineScope.() -> Unit = {
    filePath = withContext(Dispatchers.IO) {
        try {
            val source = File(oldPath)
            val target = File(newPath)
            if (source.canonicalPath != target.canonicalPath) {
                target.parentFile?.mkdirs()
                source.copyTo(target, overwrite = true)
            }
            target.path
        } catch (e: IOException) {
            Logger.errorLog("Video for user $forUserId could not be prepared: $e")
            ""
        }
    }
}

/** Uploads the file unless it was sent already, then ends the service on the main thread. */
internal fun VideoUploadingService.uploadFileTask(isAlreadySent: Boolean, forUserId: Long, file: File, channelMessage: ChannelMessage): suspend CoroutineScope.() -> Unit = {
    var sent = isAlreadySent
    if (!sent) {
        val result = videoUploadTask.uploadVideo(forUserId, file, channelMessage)
        sent = result is Result.Ok
        if (result is Result.Error) Logger.errorLog("Video upload refused: " + result.exception.code())
        if (result is Result.Exception) Logger.errorLog("Video upload failed: " + result.exception)
    }
    withContext(Dispatchers.Main) { uploadFinished(sent) }
}

/** Leaves the foreground with a last notification (same id 23) that says whether the video went up. */
@Suppress("DEPRECATION")
internal fun VideoUploadingService.uploadFinished(uploaded: Boolean) {
    builder.setProgress(0, 0, false)
        .setContentTitle(if (uploaded) "Your video is uploaded." else "Your video could not be uploaded.")
        .setOngoing(false)
    stopForeground(false)
    NotificationManagerCompat.from(this).notify(23, builder.build())
    stopSelf()
}
