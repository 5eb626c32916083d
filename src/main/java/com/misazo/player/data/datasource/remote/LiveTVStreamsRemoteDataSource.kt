/*
 * Contract for fetching a channel's streams, wrapped in a ResultState.
 */
package com.misazo.player.data.datasource.remote

import com.misazo.data.network.model.ResultState
import com.misazo.player.data.model.livetv.ChannelStreamsResponse

interface LiveTVStreamsRemoteDataSource {
    suspend fun getChannelStreams(channelId: Int): ResultState<ChannelStreamsResponse>
}
