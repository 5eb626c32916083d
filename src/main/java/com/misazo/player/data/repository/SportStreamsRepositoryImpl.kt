/*
 * Exposes three sport playback lookups as flows: each method passes its id to the remote data
 * source and wraps the returned ResultState in a flow, with flowOn running the call on the given
 * dispatcher.
 */
package com.misazo.player.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.datasource.remote.SportStreamsRemoteDataSource
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class SportStreamsRepositoryImpl(
    private val remoteDataSource: SportStreamsRemoteDataSource,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SportStreamsRepository {

    /**
     * The flow is cold: nothing is fetched until it is collected, and each new collection repeats
     * the request and emits one value.
     */
    override suspend fun getVODPlayback(id: Int): Flow<ResultState<VODPlaybackResponse>> =
        flow { emit(remoteDataSource.getVODPlayback(id = id)) }.flowOn(dispatcher)

    override suspend fun getMatchLiveStream(id: Int): Flow<ResultState<MatchLiveStreamResponse>> =
        flow { emit(remoteDataSource.getMatchLiveStream(id = id)) }.flowOn(dispatcher)

    override suspend fun getMatchLiveNext(id: Int): Flow<ResultState<MatchLiveNextResponse>> =
        flow { emit(remoteDataSource.getMatchLiveNext(id = id)) }.flowOn(dispatcher)

}
