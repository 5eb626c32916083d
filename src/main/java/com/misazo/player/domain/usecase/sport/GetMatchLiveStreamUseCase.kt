/*
 * Declares the contract for loading a sport match's live stream by id as a flow of player-model
 * results.
 */
package com.misazo.player.domain.usecase.sport

import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.PlayerModel
import kotlinx.coroutines.flow.Flow

interface GetMatchLiveStreamUseCase {
    suspend operator fun invoke(id: Int): Flow<ResultState<PlayerModel>>
}
