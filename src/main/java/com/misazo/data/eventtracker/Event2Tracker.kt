package com.misazo.data.eventtracker

/** The newer screens' analytics events, injected from Koin. */
interface Event2Tracker {
    fun logScreenViewed(screenName: String)
    fun logProductViewed(productId: Int)
    fun logLiveTvWatched(channelId: Int)
    fun logLiveSportWatched(matchId: Int)
    fun logSportHomeItemClicked(eventName: String, params: HashMap<String, Any>?)
}
