/*
 * Declares the TV home use case, which returns raw SportsHomeResponse results; competitions
 * defaults to null.
 */
package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.home.SportsHomeResponse

import kotlinx.coroutines.flow.Flow

interface GetTVSportHomeUseCase {
    suspend operator fun invoke(competitions: List<String>? = null): Flow<ResultState<SportsHomeResponse>>
}
