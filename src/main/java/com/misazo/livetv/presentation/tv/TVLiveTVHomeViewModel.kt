/*
 * Exposes the live TV home rows as a state flow that starts as Loading. Each call to
 * loadLiveTVHome cancels any earlier load, then collects the use case flow again, pushing Loading
 * first and then every emitted result into the state.
 */
package com.misazo.livetv.presentation.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.misazo.data.network.model.ResultState
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.domain.usecase.GetLiveTVHomeUseCase

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

class TVLiveTVHomeViewModel(
    private val getLiveTVHomeUseCase: GetLiveTVHomeUseCase,
) : ViewModel() {

    private val _homeState = MutableStateFlow<ResultState<List<LiveTVHomeUiModel>>>(ResultState.Loading)
    val homeState: StateFlow<ResultState<List<LiveTVHomeUiModel>>> = _homeState.asStateFlow()

    private var loadJob: Job? = null

    fun loadLiveTVHome() {
        // Cancelling first means only the newest call's collection keeps feeding the state.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            getLiveTVHomeUseCase().onStart {
                // Loading is set again even when the state already holds a result, so a reload
                // shows progress again.
                _homeState.emit(ResultState.Loading)
            }.collectLatest {
                _homeState.emit(it)
            }
        }
    }

}
