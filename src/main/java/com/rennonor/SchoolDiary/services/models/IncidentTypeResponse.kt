package com.rennonor.SchoolDiary.services.models

/** A kind of incident the school records, e.g. an injury. */
data class IncidentTypeResponse(val id: Long, val name: String)
