/*
 * A parcelable description of one playable item and its stream.
 */
package com.misazo.player.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Defaults describe an unset item: itemId -1, empty title and URL, and null license and addition.
 */
@Parcelize
data class PlayerModel constructor(
        val itemId: Int = -1,

        val type: FeaturePlayerType = FeaturePlayerType.SPORT_PLAYBACK,

        val title: String = "",

        val licenseStream: LicenseStreamModel? = null,

        val streamURL: String = "",

        val addition: AdditionPlayerModel? = null
): Parcelable
