/*
 * One answered option, sent with its id, an optional value and an optional attachment.
 */
package com.rennonor.SchoolDiary.services.models

data class QuestionOptionEntryRequest(
    val optionId: Long,
    val value: String?,
    var attachment: QuestionOptionEntryAttachmentRequest?,
)
