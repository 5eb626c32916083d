/*
 * Holds player settings as state flows that start from the values the config repository gives at
 * construction. Each save method launches a coroutine in viewModelScope, writes to the repository
 * first and then emits, so the flow changes only after the save call returns. The current position
 * and the format list stay in memory only. saveVideoFormatList must be called before
 * saveVideoFormat, because the name lookup searches that list.
 */
package com.misazo.player.presentation.mobile.component

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.player.data.repository.PlayerConfigRepository
import com.misazo.player.domain.model.VideoFormat
import com.misazo.ui.util.NavigateHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class PlayerViewModel(
    private val configRepository: PlayerConfigRepository,
    private val navigateHelper: NavigateHelper
) : ViewModel() {

    private val _videoFormat = MutableStateFlow(configRepository.getDefaultVideoFormat())
    val videoFormat = _videoFormat.asStateFlow()

    private val _playbackSpeed = MutableStateFlow(configRepository.getDefaultPlaybackSpeed())
    val playbackSpeed = _playbackSpeed.asStateFlow()

    private val _audioLanguage =
        MutableStateFlow(configRepository.getDefaultSportAudioLanguage())
    val audioLanguage = _audioLanguage.asStateFlow()

    private val _playerIsMute = MutableStateFlow(configRepository.getPlayerMuteFlag())
    val playerIsMute = _playerIsMute.asStateFlow()

    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition = _currentPosition.asStateFlow()

    /**
     * Starts empty and has no public flow; until saveVideoFormatList fills it, saveVideoFormat
     * finds no match and saves a default VideoFormat.
     */
    private val _videoFormatList = MutableStateFlow<List<VideoFormat>>(emptyList())

    fun openExpandedControls(activity: Activity) {
        navigateHelper.openMBCastExpandedControlsActivity(activity)
    }

    fun savePlaybackSpeed(speedValue: Float) {
        viewModelScope.launch {
            configRepository.saveDefaultPlaybackSpeed(speedValue)
            _playbackSpeed.emit(speedValue)
        }
    }

    fun saveAudioLanguage(languageValue: String) {
        viewModelScope.launch {
            configRepository.saveDefaultSportAudioLanguage(languageValue)
            _audioLanguage.emit(languageValue)
        }
    }

    // Toggles the current mute state and persists it
    fun savePlayerMuteFlag() {
        viewModelScope.launch {
            // The new flag comes from the value current when the coroutine runs, so false becomes
            // true, which is saved and then emitted.
            val mute = !_playerIsMute.value
            configRepository.savePlayerMuteFlag(mute)
            _playerIsMute.emit(mute)
        }
    }

    fun saveCurrentPosition(position: Long) {
        viewModelScope.launch {
            // Only the in-memory flow changes; the repository is not written.
            _currentPosition.emit(position)
        }
    }

    // Falls back to a default format when no known format matches the name
    fun saveVideoFormat(name: String) {
        viewModelScope.launch {
            val format =
                _videoFormatList.value.firstOrNull { it.name == name }
                    ?: VideoFormat()
            configRepository.saveDefaultVideoFormat(format)
            _videoFormat.emit(format)
        }
    }

    fun saveVideoFormatList(itemList: List<VideoFormat>) {
        viewModelScope.launch {
            _videoFormatList.emit(itemList)
        }
    }
}
