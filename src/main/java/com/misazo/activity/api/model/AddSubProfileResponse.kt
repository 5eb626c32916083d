package com.misazo.activity.api.model

/**
 * Sub-profile creation reply with an optional status and message.
 */
data class AddSubProfileResponse(
    val status: String?,
    val message: String?
)
