/*
 * The actions an analytics event can record; MonoTracker.log writes them by name.
 */
package com.misazo.activity.util

/** What an analytics event records. */
enum class MonoTrackerAction {
    ScreenViewed, ProductViewed, MovieGenreViewed, SeriesGenreViewed, KeywordSearched, SearchProductChosen,
    VodWatched, LiveTVWatched, LiveSportWatched, AudioChosen, Error
}
