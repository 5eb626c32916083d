package com.misazo.activity.api.model

/**
 * A code to redeem.
 */
data class RedeemCodeBody(
    val code: String
)
