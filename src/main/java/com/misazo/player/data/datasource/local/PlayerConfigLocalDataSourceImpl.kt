/*
 * Stores player preferences behind the PlayerConfigLocalDataSource contract, using per-instance
 * in-memory fields as a cache. Video format (as Gson JSON) and sport audio language are also
 * written to the CONFIG_TAG shared preferences and read back lazily on first access. Playback
 * speed and the mute flag exist only in memory, so a new instance starts from 1.0f and a
 * volume-derived mute state.
 */
package com.misazo.player.data.datasource.local

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.misazo.player.domain.model.VideoFormat
import com.misazo.ui.R
import com.misazo.ui.util.LanguageUtils
import com.misazo.ui.util.SystemUtils
import com.google.gson.Gson

class PlayerConfigLocalDataSourceImpl(
    private val context: Context
) : PlayerConfigLocalDataSource {

    /**
     * Null means the value has not been loaded yet, so the first getter call goes to storage.
     */
    private var videoFormat: VideoFormat? = null

    private var sportAudioLanguage: String? = null

    private var playerMuteFlag: Boolean? = null

    /**
     * Never persisted, so it resets to 1.0f whenever a new instance is created.
     */
    private var playbackSpeed = 1.0f

    override fun getDefaultVideoFormat(): VideoFormat {
        if (videoFormat == null) {
            val config: SharedPreferences? = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
            val json = config?.getString(PLAY_VIDEO_FORMAT_KEY, "")
            // A missing key yields the "" default, which is treated the same as a stored empty
            // string and falls back to a default VideoFormat().
            videoFormat = if (json.isNullOrEmpty()) {
                VideoFormat()
            } else {
                Gson().fromJson(json, VideoFormat::class.java)
            }
        }
        // If Gson yields null, for example for the JSON text null, a fresh default is returned
        // while the cache stays null, so storage is read again on the next call.
        return videoFormat ?: VideoFormat()
    }

    override fun saveDefaultFormat(format: VideoFormat) {
        val config = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
        val json = Gson().toJson(format)
        config.edit {
            putString(PLAY_VIDEO_FORMAT_KEY, json)
        }
        videoFormat = format
    }

    override fun getPlaybackSpeed(): Float {
        return playbackSpeed
    }

    override fun savePlaybackSpeed(speedValue: Float) {
        playbackSpeed = speedValue
    }

    override fun getDefaultSportAudioLanguage(): String {
        // Computed on every call, even when a cached value exists, because it is also the fallback
        // returned at the end.
        val deviceLanguage = LanguageUtils.getLanguageCode(context, context.getString(R.string.lang_th))
        if (sportAudioLanguage == null) {
            val config = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
            val language = config
                ?.getString(MONOMAX_SPORT_AUDIO_KEY, deviceLanguage) ?: deviceLanguage
            // Writes the loaded value back to preferences and fills the cache. On first run this
            // persists the device-derived language as the stored default.
            saveDefaultSportAudioLanguage(language)
        }
        return sportAudioLanguage ?: deviceLanguage
    }

    override fun saveDefaultSportAudioLanguage(languageValue: String) {
        val config = context.getSharedPreferences(CONFIG_TAG, Context.MODE_PRIVATE)
        config.edit {
            putString(MONOMAX_SPORT_AUDIO_KEY, languageValue)
        }
        sportAudioLanguage = languageValue
    }

    override fun getPlayerMuteFlag(): Boolean {
        // When nothing is cached, a volume of zero or less counts as muted. The result is then
        // cached in memory, so later volume changes are not re-checked.
        val isMute = playerMuteFlag ?: (SystemUtils.getStreamVolume(context) <= 0)
        savePlayerMuteFlag(isMute)
        return isMute
    }

    override fun savePlayerMuteFlag(isMute: Boolean) {
        playerMuteFlag = isMute
    }

    companion object {
        const val CONFIG_TAG = "!!Config"
        private const val PLAY_VIDEO_FORMAT_KEY = "MONOMAX_PLAYER_VIDEO_FORMAT_KEY"
        private const val MONOMAX_SPORT_AUDIO_KEY = "MONOMAX_SPORT_AUDIO_KEY"
    }
}
