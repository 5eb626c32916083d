/*
 * QR login polling result: nullable status and message, plus AuthData when present.
 */
package com.misazo.activity.api.model

data class QRLoginPollingResponse(
    val status: String?,
    val message: String?,
    val data: AuthData?
)
