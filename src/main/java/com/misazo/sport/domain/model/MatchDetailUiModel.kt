package com.misazo.sport.domain.model

import com.misazo.ui.model.sport.MatchStatus
import java.util.Date

/** A match as its detail screen shows it. */
data class MatchDetailUiModel(
    val matchId: Int,
    val homeTeam: MatchTeamUiModel,
    val awayTeam: MatchTeamUiModel,
    val liveStartTime: Date?,
    val matchStatus: MatchStatus
)

data class MatchTeamUiModel(
    val name: String,
    val logoUrl: String
)
