/*
 * Describes one questionnaire, its deadline, optional questions and marks; only submitted can
 * change after construction.
 */
package com.rennonor.SchoolDiary.services.models

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

data class QuestionnaireResponse(val id: Long,
                                 val title: String,
                                 val validTill: Date,
                                 val questions: ArrayList<QuestionResponse>?,
                                 var submitted: Boolean,
                                 val totalMarks: Int?,
                                 val canSubmit: Boolean) {
    /**
     * Builds a new formatter each call, using the default locale and time zone, giving text like
     * "Mon, Jan 5".
     */
    fun getValidTillText(): String = SimpleDateFormat("EEE, MMM d").format(validTill)
}
