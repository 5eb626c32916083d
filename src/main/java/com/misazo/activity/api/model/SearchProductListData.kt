/*
 * Holds one search listing entry; every field may be null except num_episodes, which is a non-null
 * Int.
 */
package com.misazo.activity.api.model

data class SearchProductListData (
    val id: Int?,
    val title: String?,
    val description: String?,
    val kind: String?,
    val year: Int?,
    val rate: String?,
    val updated: String?,
    val poster: String?,
    val lposter: String?,
    val banner: String?,
    val url: String?,
    val duration: Int?,
    val num_episodes: Int
)
