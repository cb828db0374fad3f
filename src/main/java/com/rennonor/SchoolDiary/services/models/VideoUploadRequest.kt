package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.ChannelMessage

/** A video sent with its channel message; stream is the file's bytes in Base64. */
data class VideoUploadRequest(
    val channelMessage: ChannelMessage,
    val fileName: String,
    val mimeType: String,
    val stream: String
)
