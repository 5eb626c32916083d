/*
 * Classifies player modes: SPORT_PLAYBACK is the only non-live type, and LIVE_TV is the only
 * non-full-screen type.
 */
package com.misazo.player.domain.model

enum class FeaturePlayerType {
    SPORT_LIVE,
    SPORT_PLAYBACK,
    LIVE_TV,
    LIVE_TV_FULL_SCREEN,
    ;

    companion object {
        fun isLivePlayer(type: FeaturePlayerType) = type != FeaturePlayerType.SPORT_PLAYBACK

        fun isFullScreen(type: FeaturePlayerType) = type != FeaturePlayerType.LIVE_TV
    }
}
