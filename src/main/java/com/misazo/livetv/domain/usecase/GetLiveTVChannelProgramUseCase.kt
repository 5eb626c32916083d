/*
 * Domain contract that turns a channel's programmes into per-day UI models, wrapped in
 * ResultState.
 */
package com.misazo.livetv.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.livetv.domain.model.LiveTVChannelProgramUiModel
import kotlinx.coroutines.flow.Flow

/** A channel's programmes, by day. */
interface GetLiveTVChannelProgramUseCase {
    suspend operator fun invoke(channelId: Int): Flow<ResultState<List<LiveTVChannelProgramUiModel>>>
}
