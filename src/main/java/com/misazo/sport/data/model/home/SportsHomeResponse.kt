package com.misazo.sport.data.model.home

import com.google.gson.annotations.SerializedName

/** The sport home: its sections in the server's order. */
data class SportsHomeResponse(
    @SerializedName("data") val data: List<SportsHomeData>?
)
