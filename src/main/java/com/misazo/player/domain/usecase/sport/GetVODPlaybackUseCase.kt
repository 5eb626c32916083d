/*
 * Declares the contract for loading a VOD item's playback by id as a flow of player-model results.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.PlayerModel
import kotlinx.coroutines.flow.Flow

interface GetVODPlaybackUseCase {
    suspend operator fun invoke(id: Int): Flow<ResultState<PlayerModel>>
}
