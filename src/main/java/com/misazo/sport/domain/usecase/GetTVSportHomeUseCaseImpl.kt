/*
 * Passes the repository's sports-home stream through for TV, rewrapping each ResultState so that
 * the raw, possibly null response reaches the caller unmapped. A null competitions list becomes an
 * empty list.
 */
package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.repository.SportRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetTVSportHomeUseCaseImpl(
    private val repository: SportRepository
) : GetTVSportHomeUseCase {

    override suspend fun invoke(
        competitions: List<String>?
    ): Flow<ResultState<SportsHomeResponse>> = repository.getSportsHome(competitions.orEmpty()).map {
        // Any state other than Success or Failed is reported as Loading through the else branch.
        when (it) {
            is ResultState.Success -> ResultState.Success(it.response)
            is ResultState.Failed -> ResultState.Failed(it.errorModel)
            else -> ResultState.Loading
        }
    }
}
