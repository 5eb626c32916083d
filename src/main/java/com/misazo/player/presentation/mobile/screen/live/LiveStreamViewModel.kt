/*
 * Loads a match's live stream and its list of upcoming live matches through two use cases, and
 * exposes each result as a read-only state flow. Each flow starts at null, turns to Loading when
 * collection begins, then carries every value its use case emits.
 */
package com.misazo.player.presentation.mobile.screen.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.MatchLiveNextUiModel
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.usecase.sport.GetMatchLiveNextUseCase
import com.misazo.player.domain.usecase.sport.GetMatchLiveStreamUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LiveStreamViewModel(
    private val matchLiveStreamUseCase: GetMatchLiveStreamUseCase,
    private val matchLiveNextUseCase: GetMatchLiveNextUseCase
) : ViewModel() {
    /**
     * Null means getStream has not been called yet.
     */
    private val _streamState = MutableStateFlow<ResultState<PlayerModel>?>(null)
    val streamState: StateFlow<ResultState<PlayerModel>?> = _streamState.asStateFlow()


    private val _nextState = MutableStateFlow<ResultState<List<MatchLiveNextUiModel>>?>(null)
    val nextState: StateFlow<ResultState<List<MatchLiveNextUiModel>>?> = _nextState.asStateFlow()
    private var streamJob: Job? = null
    fun getStream(matchId: Int) {
        // Each call cancels the previous collector and starts a new one that lives until the
        // next call or until the ViewModel is cleared.
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            matchLiveStreamUseCase(matchId)
                .onStart {
                    _streamState.emit(ResultState.Loading)
                }
                .collect {
                    // A StateFlow skips a value equal to the one it already holds.
                    _streamState.emit(it)
                }
        }
    }

    /**
     * No earlier job is cancelled here, so repeated calls collect side by side and all write into
     * _nextState.
     */
    fun getNextLive(matchId: Int) {
        viewModelScope.launch {
            matchLiveNextUseCase(matchId)
                .onStart {
                    _nextState.emit(ResultState.Loading)
                }
                .collect {
                    _nextState.emit(it)
                }
        }
    }
}
