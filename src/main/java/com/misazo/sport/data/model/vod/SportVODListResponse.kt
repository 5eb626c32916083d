package com.misazo.sport.data.model.vod

import com.google.gson.annotations.SerializedName

/** One page of sport videos, with the competitions to filter by. */
data class SportVODListResponse(
    @SerializedName("data") val vodDataList: List<VODData>?,
    @SerializedName("competitions") val competitions: List<CompetitionResponse>?,
    @SerializedName("current_page") val currentPage: Int?,
    @SerializedName("has_next_page") val hasNextPage: Boolean?
)
