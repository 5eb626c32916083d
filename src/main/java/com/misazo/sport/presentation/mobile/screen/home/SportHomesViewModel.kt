/*
 * Holds the state for the sport home screen. A competition filter list, seeded from the
 * repository, drives a home load whose results go into a StateFlow. Stream playback and match
 * detail requests write to their own LiveData. Any filter change emits the new list, stores it and
 * restarts the home load; loadSportHome cancels the earlier load first. VOD and live stream
 * requests share one LiveData, so the screen sees whichever emits last.
 */
package com.misazo.sport.presentation.mobile.screen.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.network.model.ResultState
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.domain.usecase.sport.GetMatchLiveStreamUseCase
import com.misazo.player.domain.usecase.sport.GetVODPlaybackUseCase
import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.domain.model.MatchDetailUiModel
import com.misazo.sport.domain.model.SportHomeUiDataModel
import com.misazo.sport.domain.usecase.GetMatchDetailUseCase
import com.misazo.sport.domain.usecase.GetSportsHomeUseCase
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.model.sport.Event2TrackDataModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SportHomesViewModel(
    private val getSportsHomeUseCase: GetSportsHomeUseCase,
    private val getVODPlaybackUseCase: GetVODPlaybackUseCase,
    private val getMatchLiveStreamUseCase: GetMatchLiveStreamUseCase,
    private val getMatchDetailUseCase: GetMatchDetailUseCase,
    private val sportRepository: SportRepository,
    private val event2Tracker: Event2Tracker
) : ViewModel() {

    /**
     * Starts as Loading, so the screen shows progress before the first load started in init emits.
     */
    private val _homeState =
        MutableStateFlow<ResultState<SportHomeUiDataModel>>(ResultState.Loading)
    val homeState: StateFlow<ResultState<SportHomeUiDataModel>> = _homeState.asStateFlow()

    private val _streamResult = MutableLiveData<ResultState<PlayerModel>>()
    val streamResult: LiveData<ResultState<PlayerModel>> = _streamResult

    private val _detailResult = MutableLiveData<ResultState<MatchDetailUiModel>>()
    val detailResult: LiveData<ResultState<MatchDetailUiModel>> = _detailResult

    /**
     * Declared before init, so it is read from the repository before loadSportHome first runs, and
     * the first load uses the stored filter.
     */
    private val _filterList = MutableStateFlow<List<String>>(sportRepository.getFilterCompetitionList())
    val filterList: StateFlow<List<String>> = _filterList.asStateFlow()

    private var homeJob: Job? = null

    init {
        loadSportHome()
    }

    fun loadSportHome() {
        // Cancelling the previous job stops a load begun with an older filter from overwriting
        // homeState after a newer one starts.
        homeJob?.cancel()
        homeJob = viewModelScope.launch {

            // The filter is read once, at launch; a later change only takes effect through another
            // call.
            getSportsHomeUseCase(_filterList.value)
                .onStart {
                    // Each reload resets to Loading, so an earlier Success or Failed isn't shown
                    // while the new filter loads.
                    _homeState.value = ResultState.Loading
                }
                .collectLatest { result ->
                    _homeState.update { result }
                }
        }
    }

    fun getErrorDisplayModel() : ErrorDisplayModel {
        // Only a Failed state with a nested error yields text, and a null title or message becomes
        // an empty string; any other state gives a default ErrorDisplayModel.
        return (_homeState.value as? ResultState.Failed)?.errorModel?.body?.error?.let {
            ErrorDisplayModel(
                title = it.title.orEmpty(),
                description = it.message.orEmpty()
            )
        }?: ErrorDisplayModel()
    }

    fun trackLogSportHomeItemClicked(trackData: Event2TrackDataModel?) {
        // A null trackData is still logged, with an empty event name and null params.
        event2Tracker.logSportHomeItemClicked(trackData?.event.orEmpty(), trackData?.params)
    }

    fun getVODPlayback(matchId: Int) {
        // Unlike loadSportHome, no Job is kept here, so two quick requests both collect and the
        // later emission wins.
        viewModelScope.launch {
            getVODPlaybackUseCase(matchId)
                .onStart {
                    _streamResult.value = ResultState.Loading
                }
                .collectLatest { result ->
                    _streamResult.value = result
                }
        }
    }

    fun getLiveStream(matchId: Int) {
        viewModelScope.launch {
            getMatchLiveStreamUseCase(matchId)
                .onStart {
                    _streamResult.value = ResultState.Loading
                }
                .collectLatest { result ->
                    _streamResult.value = result
                }
        }
    }

    fun getMatchDetail(matchId: Int) {
        viewModelScope.launch {
            getMatchDetailUseCase(matchId)
                .onStart {
                    _detailResult.value = ResultState.Loading
                }
                .collectLatest { result ->
                    _detailResult.value = result
                }
        }
    }

    fun selectCompetition(competition: String) {
        viewModelScope.launch {
            // Toggles on a copy so the list held by the StateFlow isn't changed in place: with [A,
            // B], selecting B gives [A] and selecting C gives [A, B, C].
            val add = _filterList.value.toMutableList()
            if (add.contains(competition)) {
                add.remove(competition)
            } else {
                add.add(competition)
            }
            // Emits before reloading, so loadSportHome reads the new filter.
            _filterList.emit(add)
            sportRepository.saveFilterCompetitionList(add)
            loadSportHome()
        }
    }

    fun clearFilterList() {
        viewModelScope.launch {
            _filterList.emit(emptyList())
            sportRepository.saveFilterCompetitionList(emptyList())
            loadSportHome()
        }
    }

    // Reloads the home only when the stored filter differs from the current one
    fun getFilterList_2() {
        viewModelScope.launch {
            val flowFilter = sportRepository.getFilterCompetitionList()
            val currentFilter = _filterList.value
            // List equality is order-sensitive, so the same competitions in another order still
            // count as a change.
            if (currentFilter != flowFilter){
                _filterList.emit(flowFilter)
                loadSportHome()
            }
        }
    }
}
