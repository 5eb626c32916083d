/*
 * Describes a package the user has registered: its type, expiry text and flags, and the package
 * details.
 */
package com.misazo.activity.api.model

import com.google.gson.annotations.SerializedName

/**
 * The package field is read from the key "package", which is a Kotlin keyword and so cannot be the
 * property name.
 */
data class PackageRegistered(
    val type: String?,
    val expires_at: String?,
    val expire_message: String?,
    val is_expired: Boolean?,
    val is_canceled: Boolean?,
    @SerializedName("package") val _package: PackageElement?,
)
