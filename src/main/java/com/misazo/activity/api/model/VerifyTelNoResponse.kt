/*
 * Carries a nullable status string and nullable AuthData, so either may be absent.
 */
package com.misazo.activity.api.model

data class VerifyTelNoResponse(
    val status: String?,
    val data: AuthData?
)
