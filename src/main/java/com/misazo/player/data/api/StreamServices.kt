/*
 * Retrofit suspend endpoints for fetching stream data by numeric id: live TV channel streams, the
 * next live match, live match streams and sports VOD playback. Each call returns the parsed
 * response body directly, and callers wrap it for error handling.
 */
package com.misazo.player.data.api

import com.misazo.player.data.model.livetv.ChannelStreamsResponse
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.data.model.sport.matchlive.stream.MatchLiveStreamResponse
import com.misazo.player.data.model.sport.playback.VODPlaybackResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface StreamServices {
    @GET("livetv/channels/{id}/streams")
    suspend fun getChannelStreams(@Path("id") id: Int): ChannelStreamsResponse

    /**
     * Unlike the other endpoints, the id is sent as a query parameter and not as a path segment.
     */
    @GET("sports/matches/next")
    suspend fun getMatchLiveNext(@Query("id") id: Int): MatchLiveNextResponse

    /**
     * The pn=ANDROID query is fixed in the path template, so every live match stream request
     * carries it alongside the id segment.
     */
    @GET("sports/matches/{id}/streams?pn=ANDROID")
    suspend fun getMatchLiveStream(@Path("id") id: Int): MatchLiveStreamResponse

    @GET("sports/vods/{id}/streams")
    suspend fun getVODPlayback(@Path("id") id: Int): VODPlaybackResponse
}
