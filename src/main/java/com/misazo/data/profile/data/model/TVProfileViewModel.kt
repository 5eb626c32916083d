/*
 * Turns the repository's profile flow into a StateFlow the UI can observe, and loadProfile starts
 * the collection in viewModelScope.
 */
package com.misazo.data.profile.data.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.misazo.data.network.model.ResultState
import com.misazo.data.profile.data.repository.ProfileRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onStart

class TVProfileViewModel(
    private val getSettingProfileUseCase: ProfileRepository
) : ViewModel() {

    /**
     * Starts as Loading, so observers see a loading state even before loadProfile is first called.
     */
    private val _profileState = MutableStateFlow<ResultState<ProfileElement>>(ResultState.Loading)
    val profileState: StateFlow<ResultState<ProfileElement>> = _profileState.asStateFlow()

    fun loadProfile() {
        viewModelScope.launch {
            // onStart emits Loading again on each call, so a reload clears the old result;
            // collectLatest then passes each ResultState through unchanged.
            getSettingProfileUseCase.getProfile().onStart {
                _profileState.emit(ResultState.Loading)
            }.collectLatest {
                _profileState.emit(it)
            }
        }
    }
}
