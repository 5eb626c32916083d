package com.misazo.activity.api.model

/** The products related to one, and the rest of its collection (its sequels). */
data class Related2Data(
    val related: Related2Section?,
    val sequels: Related2Section?
)

/** One titled list of products. */
data class Related2Section(
    val title: String?,
    val items: List<ProductElement>?
)

data class Related2Response(
    val data: Related2Data?
)
