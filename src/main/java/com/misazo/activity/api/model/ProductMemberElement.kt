package com.misazo.activity.api.model

/** What the signed-in account holds for a product: the tier of its package (such as STARTER). */
data class ProductMemberElement(
    val package_tier: String?
)
