/*
 * Sports data calls shared by the network and mock sources; home and match detail return
 * ResultState, but VOD list failures reach the caller as exceptions.
 */
package com.misazo.sport.data.datasource.remote

import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.model.vod.SportVODListResponse

interface SportRemoteDataSource {

    suspend fun getSportsHome(competitions : List<String>?): ResultState<SportsHomeResponse>

    suspend fun getSportsVodList(page: Int, vodType: String?, competitions: List<String>?): SportVODListResponse

    suspend fun  getMatchDetail(id: Int): ResultState<MatchDetailResponse>

}
