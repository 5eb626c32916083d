/*
 * Redeemed-code details, all non-nullable; Gson maps JSON key "package" to packageElement, since
 * package is a Kotlin keyword.
 */
package com.misazo.activity.api.model

import com.google.gson.annotations.SerializedName

data class RedeemCodeResponseData(
    val type: String,
    val expires_at: String,
    val expire_message: String,
    val is_expired: Boolean,
    val is_canceled: Boolean,
    @SerializedName("package")
    val packageElement: PackageElement
)
