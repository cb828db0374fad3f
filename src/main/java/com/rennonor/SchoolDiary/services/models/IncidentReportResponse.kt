package com.rennonor.SchoolDiary.services.models

/**
 * An incident report: its type, what happened and when, and the ids of the children and users involved.
 * The server sets id, createdBy and createdOn.
 */
data class IncidentReportResponse(
    val id: Long? = null,
    val incidentTypeId: Long,
    val description: String,
    val incidentDateTime: String,
    val participantIds: ArrayList<Long> = ArrayList(),
    val createdBy: Long? = null,
    val createdOn: String? = null
)
