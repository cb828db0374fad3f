/*
 * Declares the Retrofit endpoints for questionnaires: reading one questionnaire or a child's list,
 * and posting an entry or a whole payload. Each method only builds a Call, which sends nothing
 * until it is executed or enqueued, for example by the await helpers in this package.
 */
package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.pojo.QuestionnairePayload
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface QuestionnaireService {


    @GET("Questionnaires/{questionnaireId}")
    fun getQuestionnaire(@Path("questionnaireId") questionnaireId: Long, @Query("childId") childId: Long): Call<QuestionnaireResponse>

    /**
     * childId fills the path, while submittedOnly and type go into the query string.
     */
    @GET("Questionnaires/child/{childId}")
    fun getQuestionnaires(@Path("childId") childId: Long, @Query("submittedOnly") submittedOnly: Boolean, @Query("type") type: String): Call<QuestionnairesResponse>
    @POST("Questionnaires/QuestionnaireEntry")

    fun postQuestionnaireEntry(@Body entry: QuestionnaireEntryRequest): Call<Void>

    @POST("questionnaires")
    fun postQuestionnairePayload(@Header("user-id") forUserId :Long, @Body questionnairePayload: QuestionnairePayload) : Call<Void>
}
