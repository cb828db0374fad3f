package com.rennonor.SchoolDiary.datalayer

import com.rennonor.SchoolDiary.AppRennonor

/** Reads for incident reports from the user's local database. */
class IncidentReportQueries {
    /** Who can take part in an incident: the synced children, then the synced contacts. */
    fun getAllParticipants(forUserId: Long): ArrayList<Any> {
        val db = AppRennonor.getSqliteHelper(forUserId).mOpenHelper
        val participants = ArrayList<Any>(db.allChildren)
        participants.addAll(db.getAllContacts("SELECT * FROM UserInfo"))
        return participants
    }
}
