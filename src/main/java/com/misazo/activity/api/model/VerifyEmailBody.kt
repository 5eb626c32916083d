package com.misazo.activity.api.model

/**
 * The sign-up reference and the code the e-mail carried.
 */
data class VerifyEmailBody(
    val ref: Int,
    val code: String
)
