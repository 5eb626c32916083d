/*
 * Carries paging figures such as current and last page, per-page size and total.
 */
package com.misazo.activity.api.model

data class MetaElement (
    val current_page: Int,
    val from: Int,
    val last_page: Int,
    val path: String,
    val per_page: Int,
    val to: Int,
    val total: Int
)
