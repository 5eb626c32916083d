/*
 * Contract for sport stream lookups by integer id: the next live match, a live match's stream, and
 * a VOD playback item, each delivered as a flow of result states.
 */
package com.misazo.player.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse
import kotlinx.coroutines.flow.Flow

interface SportStreamsRepository {
    suspend fun getMatchLiveNext(id: Int): Flow<ResultState<MatchLiveNextResponse>>
    suspend fun getMatchLiveStream(id: Int): Flow<ResultState<MatchLiveStreamResponse>>
    suspend fun getVODPlayback(id: Int): Flow<ResultState<VODPlaybackResponse>>
}
