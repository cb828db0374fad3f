/*
 * Declares the questionnaire operations: listing and fetching questionnaires for a child, and
 * posting entries or payloads, each a suspend call returning a Result.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse

interface IQuestionnairesTask {

    /**
     * The two posts return Result<Any?>, so callers learn only success or failure.
     */
    suspend fun postQuestionnaireEntryRequest(entry: QuestionnaireEntryRequest): Result<Any?>
    suspend fun postQuestionnairePayload(forUserId: Long, questionnairePayload: QuestionnairePayload): Result<Any?>
    suspend fun getQuestionnaires(childId: Long, submittedOnly: Boolean, type: String): Result<QuestionnairesResponse>
    suspend fun getQuestionnaire(questionnaireId: Long, childId: Long): Result<QuestionnaireResponse>
}
