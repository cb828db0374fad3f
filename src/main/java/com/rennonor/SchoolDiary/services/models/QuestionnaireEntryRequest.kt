/*
 * Carries a child's answers to one questionnaire, as a list of option entries.
 */
package com.rennonor.SchoolDiary.services.models

import java.util.ArrayList

data class QuestionnaireEntryRequest(
        val questionnaireId: Long,
        val childId: Long,
        val values: ArrayList<QuestionOptionEntryRequest>
)
