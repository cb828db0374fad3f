package com.rennonor.SchoolDiary.services

import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** The incident report calls of the school API, for the user in the user-id header; paths are relative to the base URL. */
interface IncidenceReportingService {
    /** The latest reports, newest first. */
    @GET("incidentreport")
    fun getIncidents(@Header("user-id") forUserId: Long): Call<ArrayList<IncidentReportResponse>>

    /** Reports created after the time (as a report's createdOn gives it). */
    @GET("incidentreport/newerthan")
    fun getIncidentsNewerThan(@Header("user-id") forUserId: Long, @Query("newerThan") newerThan: String): Call<ArrayList<IncidentReportResponse>>

    /** The page of reports created before the time, newest first. */
    @GET("incidentreport/olderthan")
    fun getIncidentsOlderThan(@Header("user-id") forUserId: Long, @Query("olderThan") olderThan: String): Call<ArrayList<IncidentReportResponse>>

    @POST("incidentreport")
    fun postIncident(@Header("user-id") forUserId: Long, @Body incidentReport: IncidentReportResponse): Call<Void>

    @DELETE("incidentreport/{id}")
    fun deleteIncident(@Header("user-id") forUserId: Long, @Path("id") incidentId: Long): Call<Void>

    @GET("incidentreport/types")
    fun getIncidentTypes(@Header("user-id") forUserId: Long): Call<ArrayList<IncidentTypeResponse>>
}
