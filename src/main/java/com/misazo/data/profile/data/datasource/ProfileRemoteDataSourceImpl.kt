/*
 * Fetches the profile through ProfileServices; ApiCallHandling turns thrown errors into a Failed
 * result instead of exceptions.
 */
package com.misazo.data.profile.data.datasource

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.profile.data.api.ProfileServices

class ProfileRemoteDataSourceImpl(private val services: ProfileServices) : ProfileRemoteDataSource {
    override suspend fun getProfile() = ApiCallHandling().execute { services.getProfile() }
}
