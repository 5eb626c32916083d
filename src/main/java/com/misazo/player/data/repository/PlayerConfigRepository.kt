/*
 * Reads and writes the player's default settings as get/save pairs: video format, playback speed,
 * sport audio language and the mute flag.
 */
package com.misazo.player.data.repository

import com.misazo.player.domain.model.VideoFormat

interface PlayerConfigRepository {
    fun getDefaultVideoFormat(): VideoFormat
    fun saveDefaultVideoFormat(formatValue: VideoFormat)

    fun getDefaultPlaybackSpeed(): Float
    fun saveDefaultPlaybackSpeed(speedValue: Float)

    fun getDefaultSportAudioLanguage(): String
    fun saveDefaultSportAudioLanguage(languageValue: String)

    fun getPlayerMuteFlag(): Boolean
    fun savePlayerMuteFlag(isMute: Boolean)
}
