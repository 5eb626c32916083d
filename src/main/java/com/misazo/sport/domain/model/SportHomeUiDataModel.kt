package com.misazo.sport.domain.model

import com.misazo.ui.compose.component.sport.home.model.SportHomeMatchItemUiModel
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType
import com.misazo.ui.model.sport.Event2TrackDataModel

/** The sport home as the screens show it; isEmpty when it holds no match section. */
data class SportHomeUiDataModel(
    val itemList: List<SportsHomeUiTypeModel>,
    val isEmpty: Boolean
)

/** A section of the sport home: banners, competitions to filter by, or a row of matches or videos. */
sealed class SportsHomeUiTypeModel {
    data class SportBannerModel(val items: List<SportHomeBannerItemUiModel>?) : SportsHomeUiTypeModel()
    data class SportCompetitionModel(val items: List<SportCompetitionItemUiModel>?) : SportsHomeUiTypeModel()
    data class SportMatchModel(
        val title: String,
        val contentType: String?,
        val layoutType: SportLayoutType,
        val canSeeMore: Boolean,
        val items: List<SportHomeMatchItemUiModel>
    ) : SportsHomeUiTypeModel()
}

/** A banner of the sport home and the page it opens. */
data class SportHomeBannerItemUiModel(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val description: String,
    val page: String,
    val track: Event2TrackDataModel?
)
