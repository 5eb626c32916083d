/*
 * Declares the sport data contract: three suspend calls return cold flows of network results or
 * paged VOD items, while the competition filter list is read and saved synchronously.
 */
package com.misazo.sport.data.repository

import androidx.paging.PagingData
import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.domain.model.SportVODListUiModel
import kotlinx.coroutines.flow.Flow

interface SportRepository {
    suspend fun getSportsHome(competitions: List<String>): Flow<ResultState<SportsHomeResponse>>
    suspend fun getSportVODList(vodType: String, competitions: List<String>): Flow<PagingData<SportVODListUiModel>>
    suspend fun getMatchDetail(id: Int): Flow<ResultState<MatchDetailResponse>>
    /**
     * Unlike the flow-returning calls above, this is a plain call, so it runs on whatever thread
     * invokes it.
     */
    fun getFilterCompetitionList(): List<String>
    fun saveFilterCompetitionList(list: List<String>)
}
