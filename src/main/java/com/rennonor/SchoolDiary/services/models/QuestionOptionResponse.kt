/*
 * A question option as returned, with a byte-sized index and optional text, value and attachment.
 */
package com.rennonor.SchoolDiary.services.models

data class QuestionOptionResponse(
    val id: Long,
    val index: Byte,
    var text: String?,
    var value: String?,
    var attachment: QuestionOptionAttachmentResponse?,
)
