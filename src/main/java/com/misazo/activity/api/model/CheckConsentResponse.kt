package com.misazo.activity.api.model

/**
 * The consent version the account accepted and the current one with its text's address.
 */
data class CheckConsentResponse(
    val accepted: Int?,
    val current: Int?,
    val url: String?
)
