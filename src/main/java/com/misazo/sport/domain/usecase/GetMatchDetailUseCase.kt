/*
 * Contract for loading one match's detail as a flow of loading, success and failure results.
 */
package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.sport.domain.model.MatchDetailUiModel
import kotlinx.coroutines.flow.Flow

/** One match's detail. */
interface GetMatchDetailUseCase {
    suspend operator fun invoke(matchId: Int): Flow<ResultState<MatchDetailUiModel>>
}
