/*
 * Contract for fetching a live TV channel's playback model as a flow of result states.
 */
package com.misazo.player.domain.usecase.livetv

import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.PlayerModel

import kotlinx.coroutines.flow.Flow

interface GetChannelStreamsUseCase {
    suspend operator fun invoke(channelId: Int): Flow<ResultState<PlayerModel?>>
}
