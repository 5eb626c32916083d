package com.misazo.livetv.domain.model

/** One day of a channel's programmes, as the live-TV screen lists them. */
data class LiveTVChannelProgramUiModel(
    val date: String = "",
    val programs: List<ChannelProgramModel> = emptyList()
)

/** A programme: its time span, title and detail, and whether it is on air now. */
data class ChannelProgramModel(
    val time: String,
    val title: String,
    val subTitle: String,
    val isProgramming: Boolean
)
