/*
 * Carries a status string and message; either may be null.
 */
package com.misazo.activity.api.model

data class StatusResponse(
    val status: String?,
    val message: String?,
)
