/*
 * Delegates each sport stream lookup to the matching StreamServices endpoint, passing the id
 * straight through. Each method builds a new ApiCallHandling and runs the call inside execute,
 * which produces the ResultState returned to the caller. No state is shared between calls.
 */
package com.misazo.player.data.datasource.remote

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.network.model.ResultState
import com.misazo.player.data.api.StreamServices
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse

class SportStreamsRemoteDataSourceImpl(
    private val apiService: StreamServices
) : SportStreamsRemoteDataSource {

    override suspend fun getVODPlayback(id: Int): ResultState<VODPlaybackResponse> {
        return ApiCallHandling().execute {
            apiService.getVODPlayback(id)
        }
    }

    override suspend fun getMatchLiveStream(id: Int): ResultState<MatchLiveStreamResponse> {
        return ApiCallHandling().execute {
            apiService.getMatchLiveStream(id)
        }
    }

    /**
     * The id here reaches the server as the id query parameter and not as a path segment.
     */
    override suspend fun getMatchLiveNext(id: Int): ResultState<MatchLiveNextResponse> {
        return ApiCallHandling().execute {
            apiService.getMatchLiveNext(id)
        }
    }

}
