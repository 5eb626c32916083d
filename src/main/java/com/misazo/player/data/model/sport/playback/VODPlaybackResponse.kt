/*
 * Wraps a VOD playback reply, with the item under "data" and upsell details under "extra"; both
 * may be null.
 */
package com.misazo.player.data.model.sport.playback

import com.misazo.player.data.model.sport.main.UpsellExtraModel
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class VODPlaybackResponse(
    @SerializedName("data") val data: VODPlaybackData?,
    @SerializedName("extra") @Contextual val extra: UpsellExtraModel?
)
