package com.misazo.sport.data.model.home

import com.google.gson.annotations.SerializedName

/** One section of the sport home; layoutType is banner, competition, match or vod. */
data class SportsHomeData(
    @SerializedName("layout_type") val layoutType: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("content_type") val contentType: String?,
    @SerializedName("can_see_more") val canSeeMore: Boolean?,
    @SerializedName("items") val items: List<SportsHomeItem>?
)
