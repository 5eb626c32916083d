/*
 * Holds subscription status flags, with the expiry time kept as an unparsed string.
 */
package com.misazo.activity.api.model

data class PackageStatusData(
    val is_recurring: Boolean?,
    val is_3bb: Boolean?,
    val is_expired: Boolean?,
    val is_canceled: Boolean?,
    val expires_at: String?
)
