/*
 * Holds video, creator, viewer and plan fields plus three numeric custom slots, mapped from
 * snake_case JSON keys. Every field is nullable, so a payload without a key still builds an
 * instance with null there.
 */
package com.misazo.player.data.model.sport.main

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class SportMediaTrackData(
    @SerializedName("video_id")
    val videoId: String?,
    @SerializedName("video_creator_id")
    val videoCreatorId: Int?,
    @SerializedName("video_title")
    val videoTitle: String?,
    @SerializedName("video_content_type")
    val videoContentType: String?,
    @SerializedName("video_stream_type")
    val videoStreamType: String?,
    @SerializedName("viewer_user_id")
    val viewerUserId: Int?,
    @SerializedName("viewer_plan")
    val viewerPlan: Int?,
    @SerializedName("viewer_plan_category")
    val viewerPlanCategory: String?,
    @SerializedName("video_series")
    val videoSeries: String?,
    @SerializedName("custom_1")
    val custom1: Int?,
    @SerializedName("custom_2")
    val custom2: Int?,
    @SerializedName("custom_3")
    val custom3: Int?,
)
