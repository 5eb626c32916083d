package com.misazo.livetv.domain.model

import com.misazo.player.domain.model.PlayerModel

/** A live channel as the live-TV screens show it; playerModel is filled once its stream is known. */
data class LiveTVHomeUiModel(
    val id: Int,
    val title: String = "",
    val imageUrl: String = "",
    val description: String = "",
    val isAllow: Boolean = false,
    val isDisplayLogo: Boolean = false,
    var playerModel: PlayerModel? = null,
    var programs: List<LiveTVChannelProgramUiModel>? = null
)
