/*
 * Maps the repository's next-match response for a given match into sport home match items that use
 * the match layout. invoke converts each emitted state, passing the failure's error model through
 * and reporting any other non-success state as Loading. handleResultSuccess maps each data entry
 * through mapToUiModel.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextData
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.repository.SportStreamsRepository
import com.misazo.player.domain.model.MatchLiveNextUiModel
import com.misazo.ui.compose.component.sport.home.model.SportHomeMatchItemUiModel
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType
import com.misazo.ui.model.sport.MatchStatus
import com.misazo.ui.util.datetime.DateTimeUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetMatchLiveNextUseCaseImpl(
    private val repository: SportStreamsRepository,
) : GetMatchLiveNextUseCase {
    override suspend operator fun invoke(matchId: Int): Flow<ResultState<List<MatchLiveNextUiModel>>> {
        return repository.getMatchLiveNext(matchId).map { input ->
            when (input) {
                is ResultState.Success -> handleResultSuccess(input.response)
                is ResultState.Failed -> ResultState.Failed(input.errorModel)
                else -> ResultState.Loading
            }
        }
    }

    /**
     * A null response or missing data gives a successful empty list, never a failure.
     */
    private fun handleResultSuccess(response: MatchLiveNextResponse?) =
        ResultState.Success(response?.data?.map { mapToUiModel(it) }.orEmpty())

    /**
     * Missing fields fall back to defaults: id becomes 0, and texts and the status lookup get
     * empty strings. The countdown duration is computed from the raw, possibly null, match date.
     * The content type is derived twice, once for the item and once for the wrapper.
     */
    private fun mapToUiModel(matchLiveNextData: MatchLiveNextData) =
        MatchLiveNextUiModel(
            data =
                SportHomeMatchItemUiModel(
                    id = matchLiveNextData.id ?: 0,
                    describe = matchLiveNextData.competitionInfo?.name.orEmpty(),
                    title = "${matchLiveNextData.homeTeam?.name} vs ${matchLiveNextData.awayTeam?.name}",
                    matchDate = matchLiveNextData.matchDate.orEmpty(),
                    status =
                        MatchStatus.getMatchStatus(
                            value = matchLiveNextData.matchStatus ?: "",
                        ),
                    imageUrl = matchLiveNextData.thumbnailUrl.orEmpty(),
                    duration = DateTimeUtils.getCountDownTimeDuration(matchLiveNextData.matchDate),
                    contentType = matchLiveNextData.getContentType(),
                ),
            layoutType = SportLayoutType.MATCH,
            contentType = matchLiveNextData.getContentType(),
        )
}
