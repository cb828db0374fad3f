package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.services.Result
import java.io.File

/**
 * Sends a video with the channel message it belongs to. Success carries no body; only the outcome
 * is usable.
 */
interface IVideoUploadTask {
    suspend fun uploadVideo(forUserId: Long, file: File, channelMessage: ChannelMessage): Result<Any?>
}
