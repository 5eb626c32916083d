package com.misazo.sport.presentation.mobile.screen.home

import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.model.sport.MatchStatus
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType

/** What the sport home's host does with a tap on a banner, a card or a row's "see more". */
interface OnSportHomeClickListener {
    fun onClickBanner(index: Int, page: String, trackData: Event2TrackDataModel?)
    fun onClickItem(id: Int, layoutType: SportLayoutType, status: MatchStatus?, trackData: Event2TrackDataModel?)
    fun onClickSeeMore(contentType: String?, title: String)
}
