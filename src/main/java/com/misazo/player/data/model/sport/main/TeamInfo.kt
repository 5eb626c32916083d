/*
 * Describes one team with id, name, short name, abbreviation, logo and a creation time kept as a
 * raw string; absent keys become null.
 */
package com.misazo.player.data.model.sport.main

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class TeamInfo(
    @SerializedName("abbr")
    val abbr: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("short_name")
    val shortName: String?
)
