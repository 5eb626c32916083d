package com.misazo.livetv.data.repository

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.data.api.LiveTVServices
import com.misazo.livetv.data.model.LiveTVHomeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Reads the live-TV home from the API, off the main thread. */
class LiveTVRepository(private val services: LiveTVServices) {
    fun getLiveTVHome(): Flow<ResultState<LiveTVHomeResponse>> = flow {
        emit(ApiCallHandling().execute { services.getLiveTVHome() })
    }.flowOn(Dispatchers.IO)
}
