package com.misazo.data.eventtracker

import timber.log.Timber

/** No analytics service is part of the app, so each event is written to the log with its values. */
class Event2TrackerImpl : Event2Tracker {
    private fun log(event: String, params: Map<String, Any>?) = Timber.tag("Event2Tracker").i("%s %s", event, params)

    override fun logScreenViewed(screenName: String) = log("screen_viewed", mapOf("screen_name" to screenName))
    override fun logProductViewed(productId: Int) = log("product_viewed", mapOf("product_id" to productId))
    override fun logLiveTvWatched(channelId: Int) = log("live_tv_watched", mapOf("channel_id" to channelId))
    override fun logLiveSportWatched(matchId: Int) = log("live_sport_watched", mapOf("match_id" to matchId))
    override fun logSportHomeItemClicked(eventName: String, params: HashMap<String, Any>?) = log(eventName, params)
}
