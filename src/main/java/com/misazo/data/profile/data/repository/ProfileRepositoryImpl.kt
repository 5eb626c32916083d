/*
 * Adapts the remote data source's profile result to the repository contract, unwrapping a success
 * to its inner data and running the remote call on the IO dispatcher.
 */
package com.misazo.data.profile.data.repository

import com.misazo.data.network.model.ResultState
import com.misazo.data.profile.data.datasource.ProfileRemoteDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ProfileRepositoryImpl(private val remoteDataSource: ProfileRemoteDataSource) : ProfileRepository {
    override suspend fun getProfile() = flow {
        // The remote call runs once on each collection; a Success with a null response becomes
        // Success(null), and Failed passes through unchanged.
        emit(when (val result = remoteDataSource.getProfile()) {
            is ResultState.Success -> ResultState.Success(result.response?.data)
            is ResultState.Failed -> result
            ResultState.Loading -> ResultState.Loading
        })
    }.flowOn(Dispatchers.IO)
}
