/*
 * Declares the incident report work: the latest reports and pages newer or older than a report's
 * time, posting and deleting, the incident types, and contacts loaded from the database.
 */
package com.rennonor.SchoolDiary.tasks

import com.rennonor.SchoolDiary.services.Result
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse
import com.rennonor.SchoolDiary.services.models.IncidentTypeResponse

/** The school's incident reports: the lists, a new report, deleting one, the types, and who can take part. */
interface IIncidentReportingTask {
    suspend fun getIncidentsNewerThan(forUserId: Long, newerThan: String?): Result<ArrayList<IncidentReportResponse>>
    suspend fun getIncidents(forUserId: Long): Result<ArrayList<IncidentReportResponse>>
    suspend fun getIncidentsOlderThan(forUserId: Long, olderThan: String?): Result<ArrayList<IncidentReportResponse>>
    /**
     * Posting and deleting give only a Boolean, not a Result, so the reason for a failure does not
     * reach the caller.
     */
    suspend fun postIncidence(forUserId: Long, incidentReport: IncidentReportResponse): Boolean
    suspend fun deleteIncident(forUserId: Long, incidentId: Long): Boolean
    fun loadContactsFromDb(forUserId: Long): ArrayList<Any>
    suspend fun getIncidentTypes(forUserId: Long): Result<ArrayList<IncidentTypeResponse>>
}
