package com.misazo.player.data.datasource.mock

import android.content.Context
import com.misazo.data.network.helper.JsonHelper
import com.misazo.data.network.model.ErrorBody
import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ResultState
import com.misazo.player.data.datasource.remote.LiveTVStreamsRemoteDataSource
import com.misazo.player.data.model.livetv.ChannelStreamsResponse
import kotlinx.coroutines.delay
import timber.log.Timber

class LiveTVStreamsMockDataSource(
    private val context: Context
) : LiveTVStreamsRemoteDataSource {
    private val API_ERROR_FILE = "api_sport_error.json"

    override suspend fun getChannelStreams(channelId: Int): ResultState<ChannelStreamsResponse> {
        // Simulates network latency. It suspends the coroutine rather than blocking the thread.
        delay(1000)
        val errorJsonData = JsonHelper().readJSONFromAssetsToObject(context, API_ERROR_FILE, ErrorBody::class.java)
        // The exception carries no message, so any error text comes only from the parsed asset
        // body.
        val error = ErrorModel(Exception(), errorJsonData)
        val response = ResultState.Failed(error)
        Timber.d("getChannelStreams ======> $response")
        return response
    }
}
