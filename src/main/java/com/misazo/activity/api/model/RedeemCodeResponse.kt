/*
 * Pairs an optional message with optional RedeemCodeResponseData.
 */
package com.misazo.activity.api.model

data class RedeemCodeResponse(
    val message: String?,
    val data: RedeemCodeResponseData?
)
