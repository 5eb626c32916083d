/*
 * Holds one stream variant's bitrate, playback link, DRM URL and DRM token; every field is
 * nullable.
 */
package com.misazo.player.data.model

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class DefaultStreamData(
    @SerializedName("bitrate") val bitrate: String?,
    @SerializedName("link") val link: String?,
    @SerializedName("drm_url") val drmUrl: String?,
    @SerializedName("drm_token") val drmToken: String?
)
