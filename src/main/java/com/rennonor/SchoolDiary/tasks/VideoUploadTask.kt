/*
 * Turns a video file into one upload request and sends it over VideoUploadService with its channel
 * message.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context
import android.util.Base64

import com.rennonor.SchoolDiary.pojo.ChannelMessage
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.VideoUploadService
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.VideoUploadRequest
import com.rennonor.SchoolDiary.util.Constants

import java.io.File
import java.io.IOException

import retrofit2.Retrofit

/**
 * Reads the video, sends it Base64-encoded with its message and returns the awaited Result. Runs
 * on the caller's dispatcher: the service calls it on Dispatchers.IO.
 */
class VideoUploadTask(val context: Context, val retrofit: Retrofit) : IVideoUploadTask {
    val videoUploadService: VideoUploadService = retrofit.create(VideoUploadService::class.java)

    override suspend fun uploadVideo(forUserId: Long, file: File, channelMessage: ChannelMessage): Result<Any?> {
        val stream = try {
            // The whole file is read into memory and encoded without line breaks. A read error
            // returns Result.Exception before any request is made; other exceptions are not caught
            // here.
            Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        } catch (e: IOException) {
            return Result.Exception(e)
        }
        // The suffix test ignores case, so clip.3GP gets MESSAGE_TYPE_VIDEO, and every other name,
        // clip.mov included, gets MESSAGE_TYPE_VIDEO_MP4.
        val mimeType = if (file.name.endsWith(".3gp", true)) Constants.MESSAGE_TYPE_VIDEO else Constants.MESSAGE_TYPE_VIDEO_MP4
        return awaitResult<Any?>(
            videoUploadService.uploadVideo(forUserId, VideoUploadRequest(channelMessage, file.name, mimeType, stream))
        )
    }
}
