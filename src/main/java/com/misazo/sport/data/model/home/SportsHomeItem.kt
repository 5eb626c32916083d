/*
 * Gson models of one item of a sport home section and of the banner link it can carry. A single
 * class covers every kind of item, so each kind fills only its own fields and the rest stay null.
 * A banner item points through image_link to a page and its params, and its content carries a
 * description.
 */
package com.misazo.sport.data.model.home

import com.google.gson.annotations.SerializedName
import com.misazo.player.data.model.sport.main.CompetitionInfo
import com.misazo.player.data.model.sport.main.MatchInfo
import com.misazo.player.data.model.sport.main.TeamInfo
import com.misazo.ui.model.sport.Event2TrackDataModel

/** An item of a sport home section: a competition, a match or a video, each filling its own fields. */
data class SportsHomeItem(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("slug") val slug: String?,
    @SerializedName("logo_square") val logoSquare: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("backdrop_image") val backdropImage: String?,
    @SerializedName("category_display") val categoryDisplay: String?,
    @SerializedName("match_date") val matchDate: String?,
    @SerializedName("match_status") val matchStatus: String?,
    @SerializedName("competition_info") val competitionInfo: CompetitionInfo?,
    @SerializedName("home_team") val homeTeam: TeamInfo?,
    @SerializedName("away_team") val awayTeam: TeamInfo?,
    @SerializedName("match") val matchInfo: MatchInfo?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("watch_tier_allowed") val watchTierAllowed: Boolean?,
    @SerializedName("track") val track: List<Event2TrackDataModel>?,
    @SerializedName("image_landscape_url") val imageLandscapeUrl: String? = null,
    @SerializedName("image_link") val imageLink: SportsHomeImageLink? = null,
    @SerializedName("content") val content: SportsHomeContent? = null
)

/** Where a banner leads: a page of the app, with the match it opens. */
data class SportsHomeImageLink(
    @SerializedName("page") val page: String?,
    @SerializedName("params") val params: SportsHomeLinkParams?
)

/**
 * A link's params hold only a match id, which is null when the key is absent or its value is null.
 */
data class SportsHomeLinkParams(
    @SerializedName("match_id") val matchId: Int?
)

/**
 * Only the description of an item's content is read, and Gson ignores any other key inside
 * content.
 */
data class SportsHomeContent(
    @SerializedName("description") val description: String?
)
