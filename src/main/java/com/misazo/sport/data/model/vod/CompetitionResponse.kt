package com.misazo.sport.data.model.vod

import com.google.gson.annotations.SerializedName

/** A competition that the sport video list can be filtered by. */
data class CompetitionResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("slug") val slug: String?,
    @SerializedName("logo_square") val logoSquare: String?
)
