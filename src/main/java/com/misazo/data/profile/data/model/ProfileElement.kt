/*
 * Holds one user profile as Gson reads it from JSON, with each property bound to its JSON key
 * through @SerializedName.
 */
package com.misazo.data.profile.data.model

import com.google.gson.annotations.SerializedName
import com.misazo.activity.api.model.ExtraPackagesElement
import com.misazo.activity.api.model.SubProfileElement

/**
 * Every property except packageRegisteredList is nullable, so callers must handle missing keys;
 * extraPackages is the only var, so it can be replaced after parsing.
 */
data class ProfileElement(
    @SerializedName("id") val id: Int?,
    @SerializedName("username") val username: String?,
    @SerializedName("fullname") val fullName: String?,
    @SerializedName("mobile") val mobile: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("customer_type") val customerType: String?,
    @SerializedName("registered_at") val registeredAt: String?,
    @SerializedName("is_allow_iap") val isAllowIap: Boolean?,
    @SerializedName("package_registered") val packageRegistered: PackageRegistered?,
    @SerializedName("package_registers") val packageRegisteredList: List<PackageRegistered>,
    @SerializedName("subprofiles") val subProfiles: List<SubProfileElement>?,
    @SerializedName("extra_packages") var extraPackages: List<ExtraPackagesElement>?
)
