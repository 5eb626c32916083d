package com.misazo.livetv.data.api

import com.misazo.livetv.data.model.LiveTVChannelProgramResponse
import com.misazo.livetv.data.model.LiveTVHomeResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** The live-TV endpoints; the shared Retrofit adds the account's headers. */
interface LiveTVServices {
    @GET("livetv/home")
    suspend fun getLiveTVHome(): LiveTVHomeResponse

    @GET("livetv/channels/{channel_id}/programs")
    suspend fun getLiveTVChannelProgram(@Path("channel_id") channelId: Int): LiveTVChannelProgramResponse
}
