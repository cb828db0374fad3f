/*
 * Implements IIncidentReportingTask using two sources: a Retrofit-created
 * IncidenceReportingService for remote incident data, and IncidentReportQueries for locally stored
 * participants. The fetch methods hand each service call to awaitResult and return its Result
 * unchanged. Post and delete use awaitResultNullable instead and reduce the outcome to a Boolean,
 * logging any failure to Logcat and Crashlytics.
 */
package com.rennonor.SchoolDiary.tasks

import android.util.Log

import com.crashlytics.android.Crashlytics
import com.rennonor.SchoolDiary.datalayer.IncidentReportQueries
import com.rennonor.SchoolDiary.services.IncidenceReportingService
import com.rennonor.SchoolDiary.services.NullableResult
import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.awaitResult
import com.rennonor.SchoolDiary.services.awaitResultNullable
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse
import com.rennonor.SchoolDiary.util.Logger

import retrofit2.Retrofit

class IncidentReportingTask(private val incidentQueries: IncidentReportQueries, val retrofit: Retrofit) : IIncidentReportingTask {
    /**
     * This is built once per instance from the Retrofit passed to the constructor, and every
     * remote method here shares it.
     */
    private val incidenceService: IncidenceReportingService = retrofit.create(IncidenceReportingService::class.java)

    override suspend fun getIncidentsNewerThan(
        forUserId: Long,
        newerThan: String?

    ): Result<ArrayList<IncidentReportResponse>> {
        // newerThan must not be null: the !! throws NullPointerException before any request is
        // made, even though the parameter type allows null.
        return awaitResult<ArrayList<IncidentReportResponse>>(
            incidenceService.getIncidentsNewerThan(
                forUserId,
                newerThan!!
            )
        )
    }

    override suspend fun getIncidents(
        forUserId: Long
    ): Result<ArrayList<IncidentReportResponse>> {
        return awaitResult<ArrayList<IncidentReportResponse>>(
            incidenceService.getIncidents(
                forUserId
            )
        )
    }


    override suspend fun getIncidentsOlderThan(
        forUserId: Long,
        olderThan: String?
    ): Result<ArrayList<IncidentReportResponse>> {
        // The same rule as the newer-than fetch applies: a null olderThan throws at the !! before
        // the service is called.
        return awaitResult(
            incidenceService.getIncidentsOlderThan(
                forUserId,
                olderThan!!
            )
        )
    }

    override suspend fun postIncidence(forUserId: Long, incidentReport: IncidentReportResponse): Boolean {
        // Any Ok outcome maps to true whatever value it holds, and both failure kinds map to
        // false, so callers see no detail beyond the Boolean.
        val result = awaitResultNullable(incidenceService.postIncident(forUserId, incidentReport))
        return when (result) {
            is NullableResult.Ok -> {
                // This logs the whole result object, not a timestamp field.
                Logger.logger("Timestamp = $result")
                true
            }
            is NullableResult.Error -> {
                Log.e("Rennonor : ", "Error occurred", result.exception)
                Crashlytics.logException(result.exception)
                false
            }
            is NullableResult.Exception -> {
                Crashlytics.logException(result.exception)
                Log.e("Rennonor : ", "Exception occurred", result.exception)
                false
            }
        }
    }

    /**
     * Delete follows the same Ok/Error/Exception mapping as postIncidence, including its logging.
     */
    override suspend fun deleteIncident(forUserId: Long, incidentId: Long): Boolean {
        val result = awaitResultNullable(incidenceService.deleteIncident(forUserId, incidentId))
        return when (result) {
            is NullableResult.Ok -> {
                Logger.logger("Timestamp = $result")
                true
            }
            is NullableResult.Error -> {
                Log.e("Rennonor : ", "Error occurred", result.exception)
                Crashlytics.logException(result.exception)
                false
            }
            is NullableResult.Exception -> {
                Crashlytics.logException(result.exception)
                Log.e("Rennonor : ", "Exception occurred", result.exception)
                false
            }
        }

    }

    /**
     * This reads from the local database rather than the network, so it is not suspend and has no
     * Result wrapper.
     */
    override fun loadContactsFromDb(forUserId: Long): ArrayList<Any> {
        return incidentQueries.getAllParticipants(forUserId)

    }

    override suspend fun getIncidentTypes(forUserId: Long): Result<ArrayList<IncidentTypeResponse>> {
        return awaitResult(incidenceService.getIncidentTypes(forUserId))
    }


}
