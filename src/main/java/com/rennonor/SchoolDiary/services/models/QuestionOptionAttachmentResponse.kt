/*
 * An attachment on a question option as returned, with mime type, id and url.
 */
package com.rennonor.SchoolDiary.services.models

data class QuestionOptionAttachmentResponse(
    val mimeType: String,
    val attachmentId: Long,
    val url: String
)
