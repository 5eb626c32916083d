/*
 * Immutable value holder for an extra package; all four fields are nullable.
 */
package com.misazo.data.profile.data.model

data class ExtraPackageDetail
(
    val sku: String?,
    val name: String?,
    val type: String?,
    val duration: String?
)
