/*
 * Wraps each LiveTVServices call in ApiCallHandling and emits the single ResultState it returns,
 * from a cold flow that runs on the IO dispatcher.
 */
package com.misazo.livetv.data.repository

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.data.api.LiveTVServices
import com.misazo.livetv.data.model.LiveTVChannelProgramResponse
import com.misazo.livetv.data.model.LiveTVHomeResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/** Reads the live-TV home and the channels' programmes from the API, off the main thread. */
class LiveTVRepository(private val services: LiveTVServices) {
    /**
     * Each collection makes a new request; the flow emits one value and then completes.
     */
    fun getLiveTVHome(): Flow<ResultState<LiveTVHomeResponse>> = flow {
        emit(ApiCallHandling().execute { services.getLiveTVHome() })
    }.flowOn(Dispatchers.IO)

    /**
     * channelId goes into the request path unchanged.
     */
    fun getLiveTVChannelProgram(channelId: Int): Flow<ResultState<LiveTVChannelProgramResponse>> = flow {
        emit(ApiCallHandling().execute { services.getLiveTVChannelProgram(channelId) })
    }.flowOn(Dispatchers.IO)
}
