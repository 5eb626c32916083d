package com.misazo.activity.tv.ui

/** Where the fast-track purchase was opened from. */
enum class TVFastTrackBuySingleEpisodeActivityMode {
    EpisodeListMode
}
