package com.misazo.activity.api.model

/**
 * Result of changing a sub-profile.
 */
data class UpdateSubProfileResponse(
    val status: String?,
    val message: String?
)
