/*
 * Fetches a channel's streams through StreamServices. ApiCallHandling.execute runs the suspend
 * call and turns its outcome into a ResultState, which is returned unchanged.
 */
package com.misazo.player.data.datasource.remote

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.network.model.ResultState
import com.misazo.player.data.api.StreamServices
import com.misazo.player.data.model.livetv.ChannelStreamsResponse

class LiveTVStreamsRemoteDataSourceImpl(
    private val apiServices: StreamServices
) : LiveTVStreamsRemoteDataSource {

    override suspend fun getChannelStreams(channelId: Int): ResultState<ChannelStreamsResponse> {
        val result = ApiCallHandling().execute {
            apiServices.getChannelStreams(channelId)
        }
        return result
    }
}
