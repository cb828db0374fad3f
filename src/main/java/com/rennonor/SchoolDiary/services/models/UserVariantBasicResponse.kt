package com.rennonor.SchoolDiary.services.models

/** One of a person's accounts (a role at an institute), as a row of UsersListAdapter; a negative id is a placeholder row. */
data class UserVariantBasicResponse(
    val id: Long,
    val fullName: String?,
    val role: String?,
    val instituteName: String?
)
