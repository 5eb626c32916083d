package com.misazo.livetv.data.api

import com.misazo.livetv.data.model.LiveTVHomeResponse
import retrofit2.http.GET

/** The live-TV endpoints; the shared Retrofit adds the account's headers. */
interface LiveTVServices {
    @GET("livetv/home")
    suspend fun getLiveTVHome(): LiveTVHomeResponse
}
