/*
 * Serves sports home, VOD list and match detail data from bundled JSON asset files instead of the
 * network, under the same SportRemoteDataSource contract. Each call builds a JsonHelper and reads
 * a fixed file named in the companion object. Home and match detail wait one second first and are
 * wrapped in ResultState.Success, while the VOD list returns the parsed response directly.
 */
package com.misazo.sport.data.datasource.remote

import android.content.Context
import com.misazo.data.network.helper.JsonHelper
import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.detail.MatchDetailResponse
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.model.vod.SportVODListResponse
import kotlinx.coroutines.delay

/**
 * Mock Data Source simulates API calls by reading JSON files from assets folder.
 */
class SportMockDataSource(private val context: Context) : SportRemoteDataSource {

    /**
     * Paths are relative to the assets folder, one file per endpoint.
     */
    companion object {
        const val SPORTS_HOME_MOCK_RESPONSE_CASE_SUCCESS = "home/api_sportshome_case_success.json"
        const val SPORTS_VOD_MOCK_RESPONSE_ = "vod/api_sportvod_case_success.json"
        const val MATCH_DETAIL_MOCK_RESPONSE = "detail/api_match_detail_success.json"
    }

    override suspend fun getSportsHome(competitions: List<String>?): ResultState<SportsHomeResponse> {
        // Simulate network delay
        delay(1000)
        val jsonHelper = JsonHelper()
        return ResultState.Success(
            jsonHelper.readJSONFromAssetsToObject(
                context = context,
                fileName = SPORTS_HOME_MOCK_RESPONSE_CASE_SUCCESS,
                type = SportsHomeResponse::class.java
            )
        )
    }

    /**
     * Reads the same file with no delay for every page and filter, so paging sees identical
     * content each time; the !! throws if the helper yields null.
     */
    override suspend fun getSportsVodList(
        page: Int,
        vodType: String?,
        competitions: List<String>?
    ): SportVODListResponse {
        return JsonHelper().readJSONFromAssetsToObject(
            context = context,
            fileName = SPORTS_VOD_MOCK_RESPONSE_,
            type = SportVODListResponse::class.java
        )!!
    }

    override suspend fun getMatchDetail(id: Int): ResultState<MatchDetailResponse> {
        delay(1000)
        val matchDetailResponse =  JsonHelper().readJSONFromAssetsToObject<MatchDetailResponse>(
            context = context,
            fileName = MATCH_DETAIL_MOCK_RESPONSE,
            type = MatchDetailResponse::class.java
        )
        return ResultState.Success(matchDetailResponse)
    }

}
