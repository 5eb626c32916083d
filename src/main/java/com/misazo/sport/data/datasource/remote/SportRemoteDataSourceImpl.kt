/*
 * Implements SportRemoteDataSource over the SportServices API. Home and match detail go through a
 * new ApiCallHandling each time, which turns the call into a ResultState. The VOD list calls the
 * service directly, so its exceptions reach the paging source.
 */
package com.misazo.sport.data.datasource.remote

import com.misazo.data.network.model.ApiCallHandling
import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.api.SportServices
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.model.vod.SportVODListResponse

class SportRemoteDataSourceImpl(
    private val apiService : SportServices
): SportRemoteDataSource {

    override suspend fun getSportsHome(competitions: List<String>?): ResultState<SportsHomeResponse> {
        return ApiCallHandling().execute {
            apiService.getSportHome(competitions)
        }
    }

    override suspend fun getSportsVodList(page: Int, vodType: String?, competitions: List<String>?): SportVODListResponse {
       // A null or empty vodType uses the call without a type and passes competitions by the name
       // selectedCompetitionIdList; for example, "" takes the second branch.
       return if(!vodType.isNullOrEmpty()) apiService.getSportVODList(page, vodType, competitions)
       else apiService.getSportVODList(page, selectedCompetitionIdList = competitions)
    }

    override suspend fun getMatchDetail(id: Int): ResultState<MatchDetailResponse> {
        return ApiCallHandling().execute {
            apiService.getMatchDetail(id)
        }
    }

}
