/*
 * Loads pages of sport VOD items for the Paging library from SportRemoteDataSource, filtered by an
 * optional VOD type and competition list. load maps each response into SportVODListUiModel rows.
 * It attaches the mapped competition list only to the first row of page 1, or to a single
 * placeholder row when a page has competitions but no videos. Page numbers start at 1, and the
 * neighbouring keys come from the page number and the response's paging fields. Network and HTTP
 * failures become LoadResult.Error instead of being thrown.
 */
package com.misazo.sport.data.datasource.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.misazo.data.config.util.AppLanguage
import com.misazo.sport.data.datasource.remote.SportRemoteDataSource
import com.misazo.sport.data.model.vod.CompetitionResponse
import com.misazo.sport.data.model.vod.VODData
import com.misazo.sport.domain.model.SportCompetitionItemUiModel
import com.misazo.sport.domain.model.SportVODListUiModel
import com.misazo.ui.util.datetime.DateTimeUtils
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException

class VODListPagingSource(
    private val remoteDataSource: SportRemoteDataSource,
    private val vodType: String?,
    private val competitions : List<String>?
) : PagingSource<Int, SportVODListUiModel>() {

    /**
     * Refresh restarts near the anchor position. It uses the closest page's prevKey plus one, or,
     * on the first page where prevKey is null, its nextKey minus one; for example, prevKey 2 gives
     * key 3.
     */
    override fun getRefreshKey(state: PagingState<Int, SportVODListUiModel>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, SportVODListUiModel> {
        try {
            // A null key means the initial load, which starts at page 1.
            val page = params.key ?: 1
            val response = remoteDataSource.getSportsVodList(
                page = page,
                vodType = vodType,
                competitions = competitions
            )
            Timber.tag("VOD Paging").d("response : $response")
            val competitionList = response?.competitions?.map {
                mapToSportCompetitionItemUiModel(it)
            }?: emptyList()
            // The first item of the first page carries the competition list
            var data = response?.vodDataList?.mapIndexed{ index, it ->
                if (index == 0 && page == 1)  mapToVODListUiModel(it, competitionList)
                else mapToVODListUiModel(it)
            } ?: emptyList()
            // Keeps the competition list reachable when the filters match no videos: the
            // placeholder row is flagged isEmpty and counts as data, so nextKey still follows
            // hasNextPage.
            if (competitionList.isNotEmpty() && data.isEmpty()){
                data = listOf(SportVODListUiModel(isEmpty = true, competitions = competitionList))
            }

            // nextKey is built from the server's currentPage rather than the requested page, so
            // currentPage 3 with hasNextPage true gives 4; page 1 has no prevKey.
            return LoadResult.Page(
                data = data,
                prevKey = if (page == 1) null else page - 1,
                nextKey = if (data.isNotEmpty() && response?.hasNextPage == true) response!!.currentPage!! + 1 else null
            )
        } catch (e: IOException) {
            // Only IOException and HttpException are turned into errors; any other exception
            // leaves load.
            return LoadResult.Error(e)
        } catch (e: HttpException) {
            return LoadResult.Error(e)
        }
    }

    /**
     * Missing fields become neutral defaults: id -1, empty strings, duration 0 and canWatch false;
     * createdAt is formatted for the device language.
     */
    private fun mapToVODListUiModel(data: VODData, competitionsDataList : List<SportCompetitionItemUiModel>? = null): SportVODListUiModel {
        return SportVODListUiModel(
            id = data.id ?: -1,
            imageUrl = data.thumbnailUrl ?: "",
            subtitle = data.categoryDisplay ?: "",
            title = data.title ?: "",
            date = data.createdAt?.let { DateTimeUtils.convertToDisplayDateTime(it, AppLanguage.deviceLanguage) } ?: "",
            duration = data.duration?.toLong() ?: 0,
            canWatch = data.watchTierAllowed ?: false,
            competitions = competitionsDataList
        )
    }

    private fun mapToSportCompetitionItemUiModel(data: CompetitionResponse): SportCompetitionItemUiModel {
        return SportCompetitionItemUiModel(
            id = data.id ?: -1,
            name = data.name ?: "",
            logo = data.logoSquare ?: "",
            slug = data.slug ?: ""
        )
    }

}
