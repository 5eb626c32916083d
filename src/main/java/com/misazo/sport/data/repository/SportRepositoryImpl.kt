/*
 * Implements the sport repository. Each remote call is wrapped in a single-emission flow moved
 * onto the injected dispatcher. VOD lists come from a Pager whose pages are loaded by
 * VODListPagingSource. The competition filter is passed straight through to local storage.
 */
package com.misazo.sport.data.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.datasource.local.SportLocalDataSource
import com.misazo.sport.data.datasource.paging.VODListPagingSource
import com.misazo.sport.data.datasource.remote.SportRemoteDataSource
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.domain.model.SportVODListUiModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class SportRepositoryImpl(
    private val remoteDataSource: SportRemoteDataSource,
    private val localDataSource: SportLocalDataSource,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : SportRepository {
    /**
     * Emits exactly one ResultState and then completes. The remote call runs on the dispatcher
     * because flowOn shifts all work upstream of it.
     */
    override suspend fun getSportsHome(competitions: List<String>): Flow<ResultState<SportsHomeResponse>> = flow {
        emit(remoteDataSource.getSportsHome(competitions))
    }.flowOn(dispatcher)

    override suspend fun getSportVODList(
        vodType: String,
        competitions: List<String>,
    ): Flow<PagingData<SportVODListUiModel>> = Pager(
        config = PagingConfig(pageSize = 10, enablePlaceholders = false),
        pagingSourceFactory = {
            VODListPagingSource(
                remoteDataSource = remoteDataSource,
                vodType = vodType,
                competitions = competitions,
            )
        }
    ).flow.flowOn(dispatcher)

    override suspend fun getMatchDetail(id: Int): Flow<ResultState<MatchDetailResponse>> = flow {
        emit(remoteDataSource.getMatchDetail(id))
    }.flowOn(dispatcher)

    override fun getFilterCompetitionList(): List<String> = localDataSource.getFilterCompetitionList()

    override fun saveFilterCompetitionList(list: List<String>) {
        localDataSource.saveFilterCompetitionList(list)
    }
}
