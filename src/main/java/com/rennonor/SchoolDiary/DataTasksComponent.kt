package com.rennonor.SchoolDiary

import android.content.Context
import com.rennonor.SchoolDiary.datalayer.IncidentReportQueries
import com.rennonor.SchoolDiary.tasks.EcommerceStoreTask
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask
import com.rennonor.SchoolDiary.tasks.IVideoUploadTask
import com.rennonor.SchoolDiary.tasks.IncidentReportingTask
import com.rennonor.SchoolDiary.tasks.PaymentGatewayTask
import com.rennonor.SchoolDiary.tasks.QuestionnairesTask
import com.rennonor.SchoolDiary.tasks.VideoUploadTask
import com.rennonor.SchoolDiary.util.Constants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Hands out the app's data tasks (AppRennonor.dataTasksComponent), each made once over one
 * Retrofit for the school API, whose calls carry the signed-in user's token and id.
 */
class DataTasksComponent(private val context: Context) {
    val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            PreferenceManagerKt.getAuthorization(context)?.let { request.header("Authorization", it) }
            if (chain.request().header("user-id") == null) {
                request.header("user-id", PreferenceManagerKt.getLoggedInUserId(context).toString())
            }
            request.header("api-version", "18")
            chain.proceed(request.build())
        }.build()
        Retrofit.Builder().baseUrl(Constants.BASE_URL).client(client)
            .addConverterFactory(GsonConverterFactory.create()).build()
    }

    /** The school's incident reports, with the participants from the local database. */
    val incidentReportingTask: IIncidentReportingTask by lazy { IncidentReportingTask(IncidentReportQueries(), retrofit) }

    val videoUploadTask: IVideoUploadTask by lazy { VideoUploadTask(context, retrofit) }

    private val questionnaires: IQuestionnairesTask by lazy { QuestionnairesTask(context, retrofit) }

    /** The questionnaires of the school API: lists, one questionnaire, answers and new ones. */
    fun getQuestionnairesTask(): IQuestionnairesTask = questionnaires

    /** The school API's side of payments through the Atom gateway. */
    val paymentGatewayTask: IPaymentGatewayTask by lazy { PaymentGatewayTask(context, retrofit) }

    /** The school store's vendors, stores, categories, addresses and payment gateways. */
    val ecommerceStoreTask: IEcommerceStoreTask by lazy { EcommerceStoreTask(retrofit) }
}
