/*
 * Contract for fetching a list of match items for a match id, as a flow of result states.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.MatchLiveNextUiModel

import kotlinx.coroutines.flow.Flow

interface GetMatchLiveNextUseCase {
    suspend operator fun invoke(matchId: Int): Flow<ResultState<List<MatchLiveNextUiModel>>>
}
