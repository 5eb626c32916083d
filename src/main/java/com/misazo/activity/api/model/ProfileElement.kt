/*
 * Holds one account profile with nested package, sub-profile and extra-package data; every
 * property is nullable, and only extra_packages may be omitted, defaulting to null.
 */
package com.misazo.activity.api.model

data class ProfileElement(
    val id: Int?,
    val username: String?,
    val fullname: String?,
    val mobile: String?,
    val email: String?,
    val customer_type: String?,
    val registered_at: String?,
    val is_allow_iap: Boolean?,
    val package_registered: PackageRegistered?,
    val subprofiles: List<SubProfileElement>?,
    val extra_packages: List<ExtraPackagesElement>? = null
)
