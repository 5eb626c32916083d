/*
 * Supplies live TV channel streams by wrapping one remote data source call in a cold flow that
 * runs on a chosen dispatcher.
 */
package com.misazo.player.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.datasource.remote.LiveTVStreamsRemoteDataSource
import com.misazo.player.data.model.livetv.ChannelStreamsResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * The dispatcher defaults to Dispatchers.IO, and passing a different one changes where the data
 * source call runs.
 */
class LiveTVStreamsRepositoryImpl(
    private val remoteDataSource: LiveTVStreamsRemoteDataSource,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : LiveTVStreamsRepository {

    override suspend fun getChannelStreams(channelId: Int): Flow<ResultState<ChannelStreamsResponse>> {
        // Nothing runs until the flow is collected. Each collection calls the data source again
        // and emits its single result, and flowOn moves that work onto the dispatcher without
        // changing the collector's context.
        return flow {
            val response = remoteDataSource.getChannelStreams(channelId)
            emit(response)
        }.flowOn(dispatcher)
    }
}
