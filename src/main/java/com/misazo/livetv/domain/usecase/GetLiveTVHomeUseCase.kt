package com.misazo.livetv.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import kotlinx.coroutines.flow.Flow

/** The live channels of the live-TV home. */
interface GetLiveTVHomeUseCase {
    suspend operator fun invoke(): Flow<ResultState<List<LiveTVHomeUiModel>>>
}
