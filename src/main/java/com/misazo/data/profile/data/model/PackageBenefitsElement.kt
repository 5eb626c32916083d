/*
 * Pairs a benefit title with a logo string; either may be null.
 */
package com.misazo.data.profile.data.model

data class PackageBenefitsElement
(
    val title: String?,
    val logo: String?

)
