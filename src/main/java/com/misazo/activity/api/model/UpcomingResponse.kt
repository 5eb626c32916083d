package com.misazo.activity.api.model

/**
 * The products coming soon.
 */
data class UpcomingResponse(
    val data: List<UpcomingData>?
)
