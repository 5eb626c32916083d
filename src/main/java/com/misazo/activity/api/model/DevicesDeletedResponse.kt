/*
 * Pairs a nullable status string with a nullable message string.
 */
package com.misazo.activity.api.model

data class DevicesDeletedResponse(
    val status: String?,
    val message: String?
)
