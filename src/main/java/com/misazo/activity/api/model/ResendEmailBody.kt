package com.misazo.activity.api.model

/**
 * The sign-up reference whose verification e-mail is sent again.
 */
data class ResendEmailBody(
    val ref: Int
)
