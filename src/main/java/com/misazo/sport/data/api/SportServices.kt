/*
 * Retrofit endpoints for the sports home, a paged VOD list and one match's detail, all suspend
 * functions. Each item of a competition list is sent as a repeated competition[] query parameter.
 */
package com.misazo.sport.data.api

import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.model.vod.SportVODListResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SportServices {
    @GET("sports/home")
    suspend fun getSportHome(
        @Query("competition[]") selectedCompetitionIdList: List<String>? = null
    ): SportsHomeResponse

    /**
     * The page is required. Retrofit leaves out a null type or a null competition list.
     */
    @GET("sports/vods")
    suspend fun getSportVODList(
        @Query("page") page: Int,
        @Query("type") vodType: String? = null,
        @Query("competition[]") selectedCompetitionIdList: List<String>? = null
    ): SportVODListResponse

    @GET("sports/matches/{id}")
    suspend fun getMatchDetail(
        @Path("id") id: Int,
    ): MatchDetailResponse
}
