/*
 * Implements IQuestionnairesTask as thin pass-throughs to a QuestionnaireService created from the
 * supplied Retrofit. Each method calls the matching service function and awaits it with
 * awaitResult, returning the Result as is. No method adds mapping, logging or error handling, so
 * any failure reaches the caller inside the Result.
 */
package com.rennonor.SchoolDiary.tasks

import android.content.Context

import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.QuestionnaireService
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse

import retrofit2.Retrofit

class QuestionnairesTask(val context: Context, val retrofit: Retrofit) : IQuestionnairesTask {
    /**
     * This is created once at construction and shared by all four methods; it is public, so
     * outside code can reach the service directly.
     */
    val questionnairesService: QuestionnaireService = retrofit.create(QuestionnaireService::class.java)

    override suspend fun getQuestionnaires(
        childId: Long,
        submittedOnly: Boolean,
        type: String
    ): Result<QuestionnairesResponse> {
        // The arguments are forwarded in the same order the interface receives them.
        return awaitResult<QuestionnairesResponse>(
            questionnairesService.getQuestionnaires(
                childId,
                submittedOnly,
                type
            )
        )
    }

    override suspend fun getQuestionnaire(questionnaireId: Long, childId: Long): Result<QuestionnaireResponse> {
        return awaitResult<QuestionnaireResponse>(
            questionnairesService.getQuestionnaire(
                questionnaireId,
                childId
            )
        )
    }

    /**
     * The entry is sent with no user id, unlike postQuestionnairePayload below, which passes
     * forUserId to the service along with the payload.
     */
    override suspend fun postQuestionnaireEntryRequest(entry: QuestionnaireEntryRequest): Result<Any?> {
        return awaitResult<Any?>(questionnairesService.postQuestionnaireEntry(entry))
    }

    override suspend fun postQuestionnairePayload(
        forUserId: Long,
        questionnairePayload: QuestionnairePayload
    ): Result<Any?> {
        // The response body is typed Any?, so callers can only tell success from failure.
        return awaitResult<Any?>(questionnairesService.postQuestionnairePayload(forUserId, questionnairePayload))
    }

}
