package com.misazo.activity.api.model

import com.misazo.data.profile.data.model.ExtraPackageDetail

/** An add-on package of the account (such as unlimited fast track), with its expiry. */
data class ExtraPackagesElement(
    val packages: ExtraPackageDetail?,
    val expires_at: String?,
    val is_expired: Boolean?
)
