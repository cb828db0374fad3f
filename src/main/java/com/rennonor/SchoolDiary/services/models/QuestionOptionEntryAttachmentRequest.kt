/*
 * An attachment sent with an option entry, given by an existing id or new media.
 */
package com.rennonor.SchoolDiary.services.models

import com.rennonor.SchoolDiary.pojo.DaycareMediaRequest

data class QuestionOptionEntryAttachmentRequest(
    val attachmentId: Long?,
    var media: DaycareMediaRequest?
)
