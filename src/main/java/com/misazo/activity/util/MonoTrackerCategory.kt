package com.misazo.activity.util

/** The group an analytics event belongs to. */
enum class MonoTrackerCategory {
    Visit, Browse, Search, Player, PlaybackError
}
