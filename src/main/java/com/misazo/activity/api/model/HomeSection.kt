/*
 * Groups home items under a title, type, slug and optional more detail.
 */
package com.misazo.activity.api.model

data class HomeSection(
    val title: String?,
    val type: String?,
    val more: MoreDetail?,
    val slug: String?,
    val display_hint: String?,
    val items: List<HomeItem>?
)
