/*
 * Describes a competition by name, logo and slug, all nullable strings read from same-named JSON
 * keys.
 */
package com.misazo.player.data.model.sport.main

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class CompetitionInfo(
    @SerializedName("name") val name: String?,
    @SerializedName("logo") val logo: String?,
    @SerializedName("slug") val slug: String?
)
