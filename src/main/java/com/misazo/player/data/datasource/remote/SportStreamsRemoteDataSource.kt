/*
 * Contract for sport stream lookups by id: VOD playback, live match streams and the next live
 * match, each wrapped in ResultState.
 */
package com.misazo.player.data.datasource.remote

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse

interface SportStreamsRemoteDataSource {
    suspend fun getVODPlayback(id: Int): ResultState<VODPlaybackResponse>
    suspend fun getMatchLiveStream(id: Int): ResultState<MatchLiveStreamResponse>
    suspend fun getMatchLiveNext(id: Int): ResultState<MatchLiveNextResponse>
}
