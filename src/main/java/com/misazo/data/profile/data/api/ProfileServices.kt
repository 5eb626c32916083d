package com.misazo.data.profile.data.api

import com.misazo.data.profile.data.model.ProfileResponse
import retrofit2.http.GET

/** The account endpoint of the profile layer; the shared Retrofit adds the account's headers. */
interface ProfileServices {
    @GET("account/profile")
    suspend fun getProfile(): ProfileResponse
}
