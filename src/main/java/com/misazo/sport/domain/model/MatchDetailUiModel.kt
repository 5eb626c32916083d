package com.misazo.sport.domain.model

import com.misazo.ui.model.sport.MatchStatus

/** A match as its detail screen shows it. */
data class MatchDetailUiModel(
    val id: Int,
    val homeTeam: MatchTeamUiModel,
    val awayTeam: MatchTeamUiModel,
    val liveStartTime: String,
    val matchStatus: MatchStatus?
)

data class MatchTeamUiModel(
    val name: String,
    val logoUrl: String
)
