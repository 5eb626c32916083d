package com.misazo.activity.api.model

/**
 * Result of a sub-profile deletion.
 */
data class DeleteSubProfileResponse(
    val status: String?,
    val message: String?
)
