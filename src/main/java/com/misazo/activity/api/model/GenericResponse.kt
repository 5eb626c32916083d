package com.misazo.activity.api.model

/**
 * A status with a message.
 */
data class GenericResponse(
    val status: String?,
    val message: String?
)
