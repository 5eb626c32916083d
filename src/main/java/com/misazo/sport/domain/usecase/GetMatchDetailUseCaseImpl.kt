/*
 * Turns the repository's match detail flow into models for the detail screen. Loading and failure
 * states pass through unchanged, and only successes are mapped.
 */
package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.main.TeamInfo
import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.domain.model.MatchDetailUiModel
import com.misazo.sport.domain.model.MatchTeamUiModel
import com.misazo.ui.model.sport.MatchStatus
import kotlinx.coroutines.flow.map
import com.misazo.activity.util.Utils

class GetMatchDetailUseCaseImpl(
    private val repository: SportRepository
) : GetMatchDetailUseCase {
    /**
     * A success that has no response or no data becomes a success that holds null rather than a
     * failure, so collectors must handle a null model.
     */
    override suspend fun invoke(matchId: Int) = repository.getMatchDetail(matchId).map { result ->
        when (result) {
            is ResultState.Success -> ResultState.Success(result.response?.data?.let { data ->
                MatchDetailUiModel(
                    matchId = data.id ?: matchId,
                    homeTeam = data.homeTeam.toUiModel(),
                    awayTeam = data.awayTeam.toUiModel(),
                    liveStartTime = data.matchDate?.let { Utils.formatISO8601DateString(it) },
                    // A status the app does not know shows as a finished match: no body, no watch button.
                    matchStatus = MatchStatus.getMatchStatus(data.matchStatus.orEmpty()) ?: MatchStatus.COMPLETED
                )
            })
            is ResultState.Failed -> result
            ResultState.Loading -> ResultState.Loading
        }
    }

    /**
     * A missing team, or a team with a missing name or logo, maps to empty strings rather than
     * null.
     */
    private fun TeamInfo?.toUiModel() = MatchTeamUiModel(name = this?.name.orEmpty(), logoUrl = this?.logo.orEmpty())
}
