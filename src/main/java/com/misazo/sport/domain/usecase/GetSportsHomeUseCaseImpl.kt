/*
 * Turns the repository's sports-home stream into UI section models for the home screen, passing
 * failures and loading states through unchanged. Each success goes to handleResultSuccess, which
 * walks the sections in response order. It maps "banner" and "competition" layouts to their own
 * section models and resolves every other layout string through SportLayoutType.fromString into a
 * match section. The private mappers turn each SportsHomeItem into a banner, competition or match
 * item, filling missing fields with empty strings, 0, -1 or false. The isEmpty flag comes from a
 * counter of added match sections, not from the size of the section list.
 */
package com.misazo.sport.domain.usecase

import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.domain.model.SportCompetitionItemUiModel
import com.misazo.sport.domain.model.SportHomeBannerItemUiModel
import com.misazo.sport.domain.model.SportHomeUiDataModel
import com.misazo.sport.domain.model.SportsHomeUiTypeModel
import com.misazo.ui.compose.component.sport.home.model.SportHomeMatchItemUiModel
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType
import com.misazo.ui.model.sport.MatchStatus
import com.misazo.ui.util.datetime.DateTimeUtils

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetSportsHomeUseCaseImpl(
    private val repository: SportRepository
) : GetSportsHomeUseCase {
    /**
     * A null competitions list is turned into an empty list before the repository call. Failed is
     * rebuilt with the same errorModel so that its type parameter changes from the response to the
     * UI model.
     */
    override suspend fun invoke(competitions: List<String>?): Flow<ResultState<SportHomeUiDataModel>> = repository
        .getSportsHome(competitions.orEmpty())
        .map { response ->
            when (response) {
                is ResultState.Success -> handleResultSuccess(response.response)
                is ResultState.Failed -> ResultState.Failed(response.errorModel)
                ResultState.Loading -> ResultState.Loading
            }
        }

    /**
     * A null response, or a null or empty data list, still yields Success with an empty section
     * list and isEmpty = true, never Failed.
     */
    private fun handleResultSuccess(response: SportsHomeResponse?) = if (response != null) {
        val data = response.data.orEmpty()
        if (data.isNotEmpty()) {
            var homeUiTypeCount = 0
            val homeUiTypeList = arrayListOf<SportsHomeUiTypeModel>()
            data.forEach {
                // Banner and competition sections are added even when their items are null or
                // empty, because their item lists are passed on as nullable.
                if (it.layoutType == "banner") {
                    homeUiTypeList.add(
                        SportsHomeUiTypeModel.SportBannerModel(
                            it.items?.map { item ->
                                mapToSportHomeBannerItemUiModel(item)
                            }
                        )
                    )
                } else if (it.layoutType == "competition") {
                    homeUiTypeList.add(
                        SportsHomeUiTypeModel.SportCompetitionModel(
                            it.items?.map { item ->
                                mapToSportCompetitionItemUiModel(item)
                            }
                        )
                    )
                } else {
                    // A null layoutType is looked up as an empty string. When fromString yields
                    // null, the section is dropped without notice.
                    val layoutTypeEnum = SportLayoutType.fromString(it.layoutType ?: "")
                    layoutTypeEnum?.let { typeEnum ->
                        val matchList = it.items?.map { item ->
                            mapToSportHomeMatchItemUiModel(item, typeEnum, it.contentType)
                        }
                        // Match sections with null or no items are left out entirely, unlike
                        // banner and competition sections.
                        if (!matchList.isNullOrEmpty()) {
                            homeUiTypeList.add(
                                SportsHomeUiTypeModel.SportMatchModel(
                                    title = it.title.orEmpty(),
                                    contentType = it.contentType,
                                    layoutType = typeEnum,
                                    canSeeMore = it.canSeeMore == true,
                                    items = matchList
                                )
                            )
                            homeUiTypeCount++
                        }
                    }
                }
            }
            // Only match sections count towards a non-empty home
            if (homeUiTypeCount > 0) {
                ResultState.Success(
                    SportHomeUiDataModel(homeUiTypeList, isEmpty = false)
                )
            } else {
                // For example, a response holding one banner and one competition section reaches
                // this branch with both sections in the list, yet isEmpty = true.
                ResultState.Success(
                    SportHomeUiDataModel(homeUiTypeList, isEmpty = true)
                )
            }
        } else {
            ResultState.Success(
                SportHomeUiDataModel(emptyList(), isEmpty = true)
            )
        }
    } else {
        ResultState.Success(
            SportHomeUiDataModel(emptyList(), isEmpty = true)
        )
    }

    /**
     * SportLayoutType.MATCH builds a fixture-style item with team names, match date and status.
     * Every other layout type builds a video-style item with duration and time since creation.
     * Both branches share the id, image, competition, canWatch, contentType and first track entry.
     */
    private fun mapToSportHomeMatchItemUiModel(
        item: SportsHomeItem,
        layoutType: SportLayoutType,
        contentType: String?
    ) = if (layoutType == SportLayoutType.MATCH) {
        // A missing id becomes 0. Only the first entry of the track list is kept, and it is null
        // when the list is null or empty.
        SportHomeMatchItemUiModel(
            id = item.id ?: 0,
            describe = item.competitionInfo?.name.orEmpty(),
            title = "${item.homeTeam?.name} vs ${item.awayTeam?.name}",
            matchDate = item.matchDate.orEmpty(),
            status = MatchStatus.getMatchStatus(item.matchStatus ?: ""),
            imageUrl = item.thumbnailUrl.orEmpty(),
            competition = item.matchInfo?.competition ?: "",
            canWatch = item.watchTierAllowed ?: false,
            contentType = contentType,
            event2TrackDataModel = item.track?.firstOrNull()
        )
    } else {
        // A missing duration is treated as 0 and converted to Long. createdAt is handed to
        // DateTimeUtils as it stands, even when it is null.
        SportHomeMatchItemUiModel(
            id = item.id ?: 0,
            describe = item.categoryDisplay.orEmpty(),
            title = item.title.orEmpty(),
            imageUrl = item.thumbnailUrl.orEmpty(),
            duration = (item.duration ?: 0).toLong(),
            createdDuration = DateTimeUtils.getCreatedTimeDuration(item.createdAt),
            competition = item.matchInfo?.competition ?: "",
            canWatch = item.watchTierAllowed ?: false,
            contentType = contentType,
            event2TrackDataModel = item.track?.firstOrNull()
        )
    }

    /**
     * The banner id comes from the image link's matchId, and it is -1 when the link, its params or
     * matchId are missing. The page target is also read from the image link.
     */
    private fun mapToSportHomeBannerItemUiModel(item: SportsHomeItem) = SportHomeBannerItemUiModel(
        id = item.imageLink?.params?.matchId ?: -1,
        title = item.title.orEmpty(),
        imageUrl = item.imageLandscapeUrl.orEmpty(),
        description = item.content?.description.orEmpty(),
        page = item.imageLink?.page.orEmpty(),
        track = item.track?.firstOrNull()
    )

    /**
     * A missing competition id becomes -1 here, while match items fall back to 0.
     */
    private fun mapToSportCompetitionItemUiModel(item: SportsHomeItem) = SportCompetitionItemUiModel(
        id = item.id ?: -1,
        name = item.name.orEmpty(),
        logo = item.logoSquare.orEmpty(),
        slug = item.slug.orEmpty()
    )
}
