/*
 * Callbacks the poster presenter makes when a competition card or the clear-filter card is
 * clicked.
 */
package com.misazo.activity.tv.presenter

import com.misazo.sport.data.model.vod.CompetitionResponse

interface SportCompetitionPosterCardPresenterDelegate {
    fun onClickSelectCompetition(competition: CompetitionResponse)
    fun onClickClearCompetition()
}
