package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.sport.domain.model.SportHomeUiDataModel
import kotlinx.coroutines.flow.Flow

/** The sport home, narrowed to the chosen competitions. */
interface GetSportsHomeUseCase {
    suspend operator fun invoke(competitions: List<String>?): Flow<ResultState<SportHomeUiDataModel>>
}
