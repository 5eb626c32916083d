/*
 * Wraps one page of match entries with the paging fields a caller needs to request the next page.
 */
package com.misazo.player.data.model.sport.matchlive.next

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so an absent data list arrives as null rather than empty.
 */
@Serializable
data class MatchLiveNextResponse(
    @SerializedName("current_page")
    val currentPage: Int?,
    @SerializedName("data")
    val data: List<MatchLiveNextData>?,
    @SerializedName("has_next_page")
    val hasNextPage: Boolean?,
    @SerializedName("last_page")
    val lastPage: Int?,
    @SerializedName("next_page")
    val nextPage: Int?,
    @SerializedName("per_page")
    val perPage: Int?,
    @SerializedName("total_items")
    val totalItems: Int?
)
