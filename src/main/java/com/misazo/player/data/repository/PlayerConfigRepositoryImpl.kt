/*
 * Serves the player's default settings by passing every get and save straight to the local data
 * source. It adds no caching or validation, so each read returns whatever the local source
 * currently holds.
 */
package com.misazo.player.data.repository

import com.misazo.player.data.datasource.local.PlayerConfigLocalDataSource
import com.misazo.player.domain.model.VideoFormat

class PlayerConfigRepositoryImpl(
    private val localDataSource: PlayerConfigLocalDataSource
) : PlayerConfigRepository {

    override fun getDefaultVideoFormat(): VideoFormat = localDataSource.getDefaultVideoFormat()

    /**
     * The names do not match one-to-one here: the data source calls this saveDefaultFormat, and
     * speed uses getPlaybackSpeed and savePlaybackSpeed.
     */
    override fun saveDefaultVideoFormat(formatValue: VideoFormat) =
        localDataSource.saveDefaultFormat(formatValue)

    override fun getDefaultPlaybackSpeed(): Float = localDataSource.getPlaybackSpeed()

    override fun saveDefaultPlaybackSpeed(speedValue: Float) =
        localDataSource.savePlaybackSpeed(speedValue)

    override fun getDefaultSportAudioLanguage(): String =
        localDataSource.getDefaultSportAudioLanguage()

    override fun saveDefaultSportAudioLanguage(languageValue: String) =
        localDataSource.saveDefaultSportAudioLanguage(languageValue)

    override fun getPlayerMuteFlag(): Boolean = localDataSource.getPlayerMuteFlag()

    override fun savePlayerMuteFlag(isMute: Boolean) = localDataSource.savePlayerMuteFlag(isMute)
}
