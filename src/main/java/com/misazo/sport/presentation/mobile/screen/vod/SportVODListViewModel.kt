/*
 * Exposes paged VOD lists, a competition list and a competition filter to the UI as flows held in
 * the ViewModel. The filter starts from the repository's saved list. Toggling or clearing it
 * publishes the new list, saves it and then reloads the VOD list. Each load cancels the previous
 * one, so only the newest query keeps feeding the paging flow.
 */
package com.misazo.sport.presentation.mobile.screen.vod

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.misazo.sport.data.repository.SportRepository
import com.misazo.sport.domain.model.SportCompetitionItemUiModel
import com.misazo.sport.domain.model.SportVODListUiModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class SportVODListViewModel(
    private val sportRepository: SportRepository,
) : ViewModel() {
    private val _vodPagingState = MutableStateFlow<PagingData<SportVODListUiModel>>(PagingData.empty())
    /**
     * cachedIn keeps loaded pages in viewModelScope so later collectors reuse them instead of
     * reloading.
     */
    val vodPagingState: Flow<PagingData<SportVODListUiModel>> =
        _vodPagingState.asStateFlow().cachedIn(viewModelScope)

    private val _competitionDataList = MutableStateFlow<List<SportCompetitionItemUiModel>>(emptyList())
    val competitionDataList: StateFlow<List<SportCompetitionItemUiModel>> =
        _competitionDataList.asStateFlow()

    /**
     * The saved filter is read once at construction; after that it changes only through
     * selectCompetition and clearFilterList.
     */
    private val _filterList = MutableStateFlow<List<String>>(sportRepository.getFilterCompetitionList())
    val filterList: StateFlow<List<String>> = _filterList.asStateFlow()

    private var loadJob: Job? = null

    fun loadSportVODList(
        vodType: String?,
    ) {
        // Cancelling the previous job stops results for an older filter from overwriting newer
        // ones.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The filter value is read once when the load starts, so callers must update
            // _filterList before calling.
            sportRepository.getSportVODList(
                vodType = vodType.orEmpty(),
                competitions = _filterList.value,
            ).distinctUntilChanged().collectLatest { pagingList ->
                _vodPagingState.emit(pagingList)
            }
        }
    }

    fun getCompetitionList(competitions: List<SportCompetitionItemUiModel>) {
        viewModelScope.launch {
            _competitionDataList.emit(competitions)
        }
    }

    fun selectCompetition(competition: String, vodType: String?) {
        viewModelScope.launch {
            // The filter is copied and then toggled: with ["A"], selecting "B" gives ["A","B"],
            // and selecting "A" again gives ["B"].
            val mutableList = _filterList.value.toMutableList()

            // Toggle the competition in the filter
            if (mutableList.contains(competition)) {
                mutableList.remove(competition)
            } else {
                mutableList.add(competition)
            }

            // The new list is emitted before reloading, so loadSportVODList reads the updated
            // filter.
            _filterList.emit(mutableList)

            sportRepository.saveFilterCompetitionList(mutableList)

            loadSportVODList(vodType = vodType)
        }
    }

    fun clearFilterList(vodType: String?) {
        viewModelScope.launch {
            _filterList.emit(emptyList())

            sportRepository.saveFilterCompetitionList(emptyList())

            loadSportVODList(vodType = vodType)
        }
    }
}
