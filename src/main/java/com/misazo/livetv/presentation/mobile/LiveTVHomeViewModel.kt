/*
 * Holds the live TV home screen state. On creation it loads the home list into homeState. It then
 * plays a chosen channel by publishing it to uiState and its player model to streamState, and
 * fetches a stream only when the channel has none cached. Program schedules are fetched separately
 * and merged into uiState only if that channel is still shown. tempChannel remembers the last
 * shown channel so resumeStream can restore it after removeStream clears both flows, and stream
 * fetch errors go to the errorState LiveData instead of the flows.
 */
package com.misazo.livetv.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ResultState
import com.misazo.data.network.model.ResultState.Failed
import com.misazo.data.network.model.ResultState.Loading
import com.misazo.data.network.model.ResultState.Success
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.domain.usecase.GetLiveTVChannelProgramUseCase
import com.misazo.livetv.domain.usecase.GetLiveTVHomeUseCase
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.usecase.livetv.GetChannelStreamsUseCase
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class LiveTVHomeViewModel(
    private val getLiveTVHomeUseCase: GetLiveTVHomeUseCase,
    private val getChannelStreamsUseCase: GetChannelStreamsUseCase,
    private val getLiveTVChannelProgramUseCase: GetLiveTVChannelProgramUseCase,
    private val event2Tracker: Event2Tracker,
) : ViewModel() {

    /**
     * Starts as Loading so the screen shows progress before the load launched from init emits
     * anything.
     */
    private val _homeState = MutableStateFlow<ResultState<List<LiveTVHomeUiModel>>>(Loading)
    val homeState: StateFlow<ResultState<List<LiveTVHomeUiModel>>> = _homeState.asStateFlow()

    private val _uiState = MutableStateFlow<LiveTVHomeUiModel?>(null)
    val uiState: StateFlow<LiveTVHomeUiModel?> = _uiState.asStateFlow()

    private val _streamState = MutableStateFlow<PlayerModel?>(null)
    val streamState: StateFlow<PlayerModel?> = _streamState.asStateFlow()

    /**
     * Success(null) here means no error; only stream fetching in getChannelStream sets Loading or
     * Failed.
     */
    private val _errorState = MutableLiveData<ResultState<ErrorModel>>(Success(null))
    val errorState: LiveData<ResultState<ErrorModel>> = _errorState

    /**
     * Last channel published with a stream, read by resumeStream to restore both uiState and
     * streamState.
     */
    private var tempChannel: LiveTVHomeUiModel? = null

    /**
     * Kept so each new getChannelStream call cancels the previous one, stopping an older channel's
     * stream result from overwriting a newer selection.
     */
    private var channelStreamJob: Job? = null

    init {
        loadLiveTVHome()
    }

    fun loadLiveTVHome() {
        viewModelScope.launch {
            getLiveTVHomeUseCase()
                .onStart {
                    _homeState.emit(Loading)
                }
                .collectLatest {
                    _homeState.emit(it)
                }
        }
    }

    fun getChannelStream(data: LiveTVHomeUiModel) {
        channelStreamJob?.cancel()
        channelStreamJob = viewModelScope.launch {
            // A channel whose playerModel is already set is republished without a network call;
            // only a channel with no stream goes to the stream use case.
            data.playerModel?.let {
                // in case resume
                _uiState.emit(data)
                _streamState.emit(data.playerModel)
                tempChannel = data
                if (data.programs.isNullOrEmpty())
                    // Programs are requested only when the channel has none yet; a missing id is
                    // sent as -1.
                    getChannelProgram(
                        channelId = data.id ?: -1
                    )
            } ?: run {
                // in case play new stream
                _uiState.emit(null)
                // uiState was cleared just before, so the screen shows no channel while this
                // stream loads; a missing id is sent as -1.
                getChannelStreamsUseCase(data.id ?: -1)
                    .onStart {
                        _errorState.value = Loading
                    }
                    .collectLatest {
                        if (it is Success) {
                            // The stream is cached on the model object itself, so a later
                            // getChannelStream with the same object takes the reuse branch.
                            data.playerModel = it.response
                            _uiState.emit(data)
                            _streamState.emit(data.playerModel)
                            if (data.programs.isNullOrEmpty()) {
                                getChannelProgram(
                                    channelId = data.id ?: -1,
                                )
                            }
                            _errorState.value = Success(null)
                        }
                        // Loading emissions after onStart match neither check and leave errorState
                        // unchanged.
                        if (it is Failed) {
                            _errorState.value = Failed(it.errorModel)
                        }
                    }
            }

        }
    }

    private fun getChannelProgram(channelId: Int) {
        viewModelScope.launch {
            getLiveTVChannelProgramUseCase(
                channelId = channelId,
            ).collectLatest {
                if (it is Success) {
                    // Programs are stored only while uiState still holds the requested channel.
                    val updateResponseValue = _uiState.value
                    // If channel 5's programs arrive after the user has switched to channel 7,
                    // uiState id 7 does not equal 5, so the result is dropped.
                    if (updateResponseValue?.id == channelId) {
                        updateResponseValue.programs = it.response
                        // tempChannel takes the updated object so a later resume also restores the
                        // programs.
                        tempChannel = updateResponseValue
                        _uiState.emit(updateResponseValue)
                    }
                }
            }
        }
    }

    fun resumeStream() {
        viewModelScope.launch {
            // Nothing is resumed before any channel has been shown.
            if (tempChannel == null) return@launch
            _uiState.emit(tempChannel)
            _streamState.emit(tempChannel?.playerModel)
        }
    }

    fun removeStream() {
        viewModelScope.launch {
            _uiState.emit(null)
            _streamState.emit(null)
        }
    }

    /**
     * Matching is exact; a value not in the list falls back to the first option, e.g. "720p" with
     * ["480p","1080p"] gives 0, and an empty list also gives 0.
     */
    fun getVideoQualitySelectedIndex(qualityValue: String, option: List<String>): Int {
        val index = option.indexOf(qualityValue)
        return if (index < 0) 0 else index
    }

    fun getErrorDisplayModel(): ErrorDisplayModel {
        // Only a Failed state with an error body gives a title and message; every other case uses
        // the default model.
        return when (val state = homeState.value) {
            is Failed -> {
                state.errorModel.body?.error?.let {
                    ErrorDisplayModel(
                        title = it.title ?: "",
                        description = it.message ?: "",
                    )
                } ?: ErrorDisplayModel()
            }

            else -> ErrorDisplayModel()
        }
    }

    /**
     * Copies the current channel's stream into a new full-screen model; with no channel, itemId is
     * 0 and title and URL are empty.
     */
    fun getPlayerModel(): PlayerModel {
        val data = uiState.value
        return PlayerModel(
            itemId = data?.playerModel?.itemId ?: 0,
            type = FeaturePlayerType.LIVE_TV_FULL_SCREEN,
            title = data?.playerModel?.title ?: "",
            streamURL = data?.playerModel?.streamURL ?: "",
            addition = data?.playerModel?.addition,
            licenseStream = data?.playerModel?.licenseStream
        )
    }

    fun setDefaultChannel(channels: List<LiveTVHomeUiModel>) {
        // Prefers the first channel that already has a stream; if none has one, the first channel
        // is used, and an empty list makes first() throw NoSuchElementException.
        val nonNullStreamModel = channels.firstOrNull { channel ->
            channel.playerModel != null
        } ?: channels.first()
        getChannelStream(nonNullStreamModel)
        logLiveTvWatched(nonNullStreamModel.id ?: -1)
    }

    fun logLiveTvWatched(channelId: Int) {
        event2Tracker.logLiveTvWatched(
            channelId = channelId,
        )
    }

    /**
     * use when stop stream
     * */
    fun removeStreamPlayerModel() {
        viewModelScope.launch {
            val updateChannel = _uiState.value
            // The shared model object is changed in place, so the next getChannelStream for this
            // channel fetches a fresh stream, and any other reference to the same object also
            // loses its stream.
            updateChannel?.playerModel = null
            _uiState.emit(updateChannel)
            _streamState.emit(null)
        }
    }
}
