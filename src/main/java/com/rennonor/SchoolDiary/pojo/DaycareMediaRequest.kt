package com.rennonor.SchoolDiary.pojo

/**
 * A file sent with an answer: a new one carries its name, mime type and Base64 stream; one already
 * on the server carries its attachment id and url.
 */
class DaycareMediaRequest(
    var fileName: String? = null,
    var mimeType: String? = null,
    var stream: String? = null,
    var url: String? = null,
    var attachmentId: Long? = null
)
