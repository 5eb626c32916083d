package com.misazo.activity.api.model

/**
 * The device token a QR code carries.
 */
data class QRLoginBody(
    val token: String
)
