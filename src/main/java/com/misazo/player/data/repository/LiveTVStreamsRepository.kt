/*
 * Contract for fetching one live TV channel's streams by channel id, delivered as a flow of result
 * states.
 */
package com.misazo.player.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.livetv.ChannelStreamsResponse
import kotlinx.coroutines.flow.Flow

interface LiveTVStreamsRepository {
    suspend fun getChannelStreams(channelId: Int): Flow<ResultState<ChannelStreamsResponse>>
}
