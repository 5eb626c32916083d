package com.misazo.data.profile.data.model

import com.google.gson.annotations.SerializedName

/** A package the account holds, with its expiry and whether it was cancelled. */
data class PackageRegistered(
    @SerializedName("type") val type: String?,
    @SerializedName("expires_at") val expiresAt: String?,
    @SerializedName("expire_message") val expireMessage: String?,
    @SerializedName("is_expired") val isExpired: Boolean?,
    @SerializedName("is_canceled") val isCanceled: Boolean?,
    @SerializedName("package") val packageElement: PackageElement?,
    @SerializedName("tier") val tier: String?
)
