package com.misazo.data.profile.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.data.profile.data.model.ProfileElement
import kotlinx.coroutines.flow.Flow

/** The signed-in account's profile, as the TV settings read it. */
interface ProfileRepository {
    suspend fun getProfile(): Flow<ResultState<ProfileElement>>
}
