package com.misazo.sport.presentation.mobile

import androidx.lifecycle.ViewModel
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.sport.data.repository.SportRepository

/** The mobile sport tab's shared state: the competitions chosen as its filter, and its screen views. */
class SportMainViewModel(
    private val sportRepository: SportRepository,
    private val event2Tracker: Event2Tracker
) : ViewModel() {
    fun getFilterCompetitionList() = sportRepository.getFilterCompetitionList()

    fun logScreenViewed(screenName: String) = event2Tracker.logScreenViewed(screenName)
}
