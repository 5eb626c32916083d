/*
 * Holds nullable video and viewer tracking fields as a parcelable value; only videoId lacks a
 * default.
 */
package com.misazo.player.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code; viewDrmType alone defaults to "widevine", and every
 * other default is null.
 */
@Parcelize
data class MediaTrackData(
    val videoId: String?,
    val videoCreatorId: String? = null,
    val videoTitle: String? = null,
    val videoContentType: String? = null,
    val videoStreamType: String? = null,
    val viewerUserId: String? = null,
    val videoDuration: Long? = null,
    val videoSeries: String? = null,
    val viewerPlan: String? = null,
    val viewerPlanCategory: String? = null,
    val custom1: String? = null,
    val custom2: String? = null,
    val custom3: String? = null,
    val viewDrmType: String? = "widevine",
) : Parcelable
