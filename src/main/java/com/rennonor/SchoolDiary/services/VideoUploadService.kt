package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.VideoUploadRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface VideoUploadService {
    /**
     * Relative to the base URL of the Retrofit that creates this service; the user-id header names
     * the user the video is sent for.
     */
    @POST("channelMessages/video")
    fun uploadVideo(@Header("user-id") forUserId: Long, @Body request: VideoUploadRequest): Call<Void>
}
