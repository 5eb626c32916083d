/*
 * Declares the callbacks that sport home poster cards raise: choosing or clearing a competition,
 * opening More, launching a player with track data, and plain clicks by id.
 */
package com.misazo.sport.presentation.tv.presenter

import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.ui.model.sport.Event2TrackDataModel

interface SportHomePosterCardPresenterDelegate {

    fun onClickSelectCompetition(sport: SportsHomeItem)
    fun onClickClearCompetition()
    fun onClickMore(contentTypeMore: String)
    fun onClickPlayer(id: Int, mode: String, track: List<Event2TrackDataModel>)
    fun onClick(id: Int)
}
