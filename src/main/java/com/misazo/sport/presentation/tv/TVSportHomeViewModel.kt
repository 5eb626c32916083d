/*
 * Holds the TV sport home result as a StateFlow that starts at Loading. loadSportHome runs the use
 * case for the given filters and copies each emitted ResultState into that state. resetHomeState
 * sets it back to Loading.
 */
package com.misazo.sport.presentation.tv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.misazo.data.network.model.ResultState
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.domain.usecase.GetTVSportHomeUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class TVSportHomeViewModel(
    private val getTVSportsHomeUseCase: GetTVSportHomeUseCase
) : ViewModel() {

    private val _homeState = MutableStateFlow<ResultState<SportsHomeResponse>>(ResultState.Loading)
    val homeState: StateFlow<ResultState<SportsHomeResponse>> = _homeState.asStateFlow()

    fun loadSportHome(filterList: List<String>) {
         // Each call starts its own collection, and earlier ones keep running until viewModelScope
         // is cleared.
         viewModelScope.launch {
            // The handler is a single assignment, so collectLatest lets every emitted value reach
            // the state.
            getTVSportsHomeUseCase(filterList).collectLatest {
                _homeState.value = it
            }

        }
    }

    fun resetHomeState(){
        _homeState.value = ResultState.Loading
    }
}
