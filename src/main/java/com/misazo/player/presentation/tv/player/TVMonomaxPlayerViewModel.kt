/*
 * Loads a playable stream for a match, a match replay or a live TV channel, and holds the viewer's
 * chosen video format and audio language. The three stream loaders share one job slot and one
 * LiveData, so only the most recent request can publish results. Format and language start from
 * the repository's defaults, and each save writes to the repository before the LiveData is
 * updated. saveVideoFormat looks names up in the list given to saveVideoFormatList, so that list
 * must be set first.
 */
package com.misazo.player.presentation.tv.player

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.data.network.model.ResultState
import com.misazo.player.data.repository.PlayerConfigRepository
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.model.VideoFormat
import com.misazo.player.domain.usecase.livetv.GetChannelStreamsUseCase
import com.misazo.player.domain.usecase.sport.GetMatchLiveStreamUseCase
import com.misazo.player.domain.usecase.sport.GetVODPlaybackUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TVMonomaxPlayerViewModel(
    private val getMatchLiveStreamUseCase: GetMatchLiveStreamUseCase,
    private val getSportVODPlaybackUseCase: GetVODPlaybackUseCase,
    private val getChannelStreamsUseCase: GetChannelStreamsUseCase,
    private val configRepository: PlayerConfigRepository,
) : ViewModel() {
    private val _streamResult = MutableLiveData<ResultState<PlayerModel?>>()
    val streamResult: LiveData<ResultState<PlayerModel?>> = _streamResult
    /**
     * Shared by all three loaders. Cancelling it stops collection of the previous flow, so a
     * slower, older request can never overwrite _streamResult after a newer one starts.
     */
    private var streamJob: Job? = null
    private val _videoFormat = MutableLiveData<VideoFormat>(configRepository.getDefaultVideoFormat())
    val videoFormat: LiveData<VideoFormat> = _videoFormat
    private val _audioLanguage =
        MutableLiveData<String>(configRepository.getDefaultSportAudioLanguage())
    val audioLanguage: LiveData<String> = _audioLanguage
    /**
     * Filled only by saveVideoFormatList and read only by saveVideoFormat to turn a format name
     * back into a VideoFormat; it is not exposed to observers.
     */
    private val _videoFormatList = MutableLiveData<List<VideoFormat>>(emptyList())

    fun getLiveStream(matchId: Int) {
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            // Each call starts its own collector; the earlier one is cancelled first.
            getMatchLiveStreamUseCase(matchId).collectLatest {
                _streamResult.value = it
            }
        }
    }

    /**
     * Uses the same cancel-then-launch pattern as getLiveStream, so switching from a live match to
     * its replay drops the live collector.
     */
    fun getVODPayback(matchId: Int) {
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            getSportVODPlaybackUseCase(matchId).collectLatest {
                _streamResult.value = it
            }
        }
    }

    /**
     * Channel streams publish into the same streamResult as match streams, so observers cannot
     * tell which loader produced a value.
     */
    fun getLiveTVStream(channelId: Int) {
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            getChannelStreamsUseCase(channelId).collectLatest {
                _streamResult.value = it
            }
        }
    }

    fun saveVideoFormat(formatName: String) {
        viewModelScope.launch {
            // If the name is not found, or the list was never set, a default VideoFormat() is
            // saved and published. For example, with formats "HD" and "SD" stored, "4K" falls back
            // to the default.
            val format = (_videoFormatList.value?.find { it.name == formatName } ?: VideoFormat())
            configRepository.saveDefaultVideoFormat(format)
            _videoFormat.value = format
        }
    }

    fun saveVideoFormatList(formatList: List<VideoFormat>) {
        viewModelScope.launch {
            _videoFormatList.value = formatList
        }
    }

    fun saveAudioLanguage(languageValue: String) {
        viewModelScope.launch {
            configRepository.saveDefaultSportAudioLanguage(languageValue)
            // Observers see the new language only after the repository call returns.
            _audioLanguage.value = languageValue
        }
    }
}
