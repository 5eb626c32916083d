/*
 * Declares a source that returns the account profile as a ResultState.
 */
package com.misazo.data.profile.data.datasource

import com.misazo.data.network.model.ResultState
import com.misazo.data.profile.data.model.ProfileResponse

interface ProfileRemoteDataSource {
    suspend fun getProfile(): ResultState<ProfileResponse>
}
