/*
 * Describes the product nested in a home item, with optional progress; every field is nullable.
 */
package com.misazo.activity.api.model

data class HomeProduct(
    val id: Int?,
    val title: String?,
    val description: String?,
    val year: Int?,
    val updated: String?,
    val poster: String?,
    val banner: String?,
    val url: String?,
    val progress: ProgressElement?
)
