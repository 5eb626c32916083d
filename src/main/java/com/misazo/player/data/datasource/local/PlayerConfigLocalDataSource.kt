/*
 * Contract for reading and saving player preferences: default video format, default sport audio
 * language, playback speed and mute flag.
 */
package com.misazo.player.data.datasource.local

import com.misazo.player.domain.model.VideoFormat

interface PlayerConfigLocalDataSource {
    fun getDefaultVideoFormat(): VideoFormat

    fun saveDefaultFormat(format: VideoFormat)

    fun getDefaultSportAudioLanguage(): String

    fun saveDefaultSportAudioLanguage(languageValue: String)

    fun getPlaybackSpeed(): Float

    fun savePlaybackSpeed(speedValue: Float)

    fun getPlayerMuteFlag(): Boolean

    fun savePlayerMuteFlag(isMute: Boolean)
}
