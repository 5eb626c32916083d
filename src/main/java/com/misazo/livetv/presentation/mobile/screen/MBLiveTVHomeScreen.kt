/*
 * Shows the live TV home screen by collecting the view model's home state and deciding whether
 * channel content or an error layout is visible. An effect keyed on that state copies a Success
 * response into a local list and shows the content, while a Failed state clears the list and shows
 * the error layout instead. Any other state, such as Loading, leaves the previous list and flags
 * alone, so the old content stays visible during a refresh. Pulling to refresh and pressing the
 * error button both call loadLiveTVHome again.
 */
package com.misazo.livetv.presentation.mobile.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.misazo.data.network.model.ResultState
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.presentation.mobile.LiveTVHomeViewModel
import com.misazo.livetv.presentation.mobile.component.LiveTVHomeContent
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.compose.component.error.MBErrorView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Height of the blank spacer placed above the error view.
 */
val TOP_BAR_SPACING: Dp = 64.dp

@Composable
fun MBLiveTVHomeScreen(
    modifier: Modifier,
    viewModel: LiveTVHomeViewModel,
    openFullScreen: () -> Unit,
    openStreamErrorDialog: (type: StreamErrorType.Dialog) -> Unit,
) {

    // The screen recomposes whenever the view model emits a new home state.
    val homeState = viewModel.homeState.collectAsState()
    // Snapshot state list, so changing its contents causes recomposition.
    // It is rebuilt only inside the effect below.
    val list = remember { mutableStateListOf<LiveTVHomeUiModel>() }
    // Both flags start false, so nothing but the refresh container shows until the first Success
    // or Failed state arrives.
    val listVisibility = remember { mutableStateOf(false) }
    val errorVisibility = remember { mutableStateOf(false) }

    // The effect restarts each time the state value changes. Emitting a value equal to the current
    // one does not run it again.
    LaunchedEffect(key1 = homeState.value) {
        if (homeState.value is ResultState.Success) {
            listVisibility.value = true
            errorVisibility.value = false
            list.clear()
            // A null response becomes an empty list, so the content is still shown, just with no
            // channels.
            val data = (homeState.value as ResultState.Success<List<LiveTVHomeUiModel>>).response
            list.addAll(data ?: emptyList())
        }
        if (homeState.value is ResultState.Failed) {
            listVisibility.value = false
            errorVisibility.value = true
            // Clearing here keeps old channels from coming back when a later Success arrives.
            list.clear()
        }
    }

    // The indicator spins only while the state equals ResultState.Loading.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = homeState.value == ResultState.Loading)
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { viewModel.loadLiveTVHome() },
        indicator = { swipeState, refresh -> SwipeRefreshIndicator(swipeState, refresh) },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(
            modifier = modifier
                .fillMaxSize()
                .nestedScroll(rememberNestedScrollInteropConnection()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The effect always sets the two flags to opposite values, so content and error never
            // show together.
            if (listVisibility.value) {
                LiveTVHomeContent(
                    viewModel = viewModel,
                    channels = list,
                    openFullScreen = openFullScreen,
                    openStreamErrorDialog = openStreamErrorDialog
                )
            }
            if (errorVisibility.value) {
                LiveTVHomeFailedLayout(
                    model = viewModel.getErrorDisplayModel()
                ) {
                    viewModel.loadLiveTVHome()
                }
            }
        }
    }
}

@Composable
private fun LiveTVHomeFailedLayout(
    model: ErrorDisplayModel,
    function: () -> Unit
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 64dp spacer plus the 80dp top padding below place the error view 144dp below the top
        // of the column.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(TOP_BAR_SPACING)
        )
        MBErrorView(
            modifier = Modifier.padding(top = 80.dp),
            model = model,
            onButtonClick = function
        )
    }
}
