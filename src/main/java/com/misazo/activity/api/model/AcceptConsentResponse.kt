package com.misazo.activity.api.model

/**
 * Reply to a consent acceptance, whose status may be absent.
 */
data class AcceptConsentResponse(
    val status: String?
)
