/*
 * Renders the sports home screen from the view model's result state. A LaunchedEffect keyed on
 * that state splits each successful item list into banner, competition and match lists held in
 * remembered snapshot lists. It also switches flags for the content list, the initial loading view
 * and the error view. Loading shows the full loader only while all three lists are empty, so a
 * refresh keeps the old content under the swipe indicator. Picking or clearing a competition sets
 * a content-loading flag before calling the view model, and the next success or failure resets it.
 */
package com.misazo.sport.presentation.mobile.screen.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import com.misazo.data.network.model.ResultState
import com.misazo.sport.domain.model.SportHomeUiDataModel
import com.misazo.sport.domain.model.SportsHomeUiTypeModel
import com.misazo.sport.presentation.mobile.component.SportEmptyLayout
import com.misazo.sport.presentation.mobile.component.SportFilterCompetitions
import com.misazo.sport.presentation.mobile.component.home.SportHomeBanner
import com.misazo.sport.presentation.mobile.component.home.SportHomeContentListLoadingView
import com.misazo.sport.presentation.mobile.component.home.SportHomeList
import com.misazo.sport.presentation.mobile.component.home.SportHomeLoadingView
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.compose.component.error.MBErrorView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

/**
 * Height of the blank spacer placed at the top of both the content list and the failed layout.
 */
val TOP_BAR_SPACING = 56.dp

@Composable
fun MBSportsHomeScreen(
    modifier: Modifier = Modifier,
    viewModel: SportHomesViewModel,
    onSportHomeClickListener: OnSportHomeClickListener,
) {
    // Each new value of this state restarts the LaunchedEffect below.
    val state by viewModel.homeState.collectAsState()

    // Written only on success, from the response's isEmpty; a null response leaves it false, so
    // the empty layout stays hidden.
    var emptyVisibility = remember { mutableStateOf(false) }
    // After addHomeDataList, each of these lists holds only one subtype, and
    // SportsHomeContentLayoutList casts its items on that basis.
    var bannerList = remember { mutableStateListOf<SportsHomeUiTypeModel>() }
    var competitionList = remember { mutableStateListOf<SportsHomeUiTypeModel>() }
    var contentList = remember { mutableStateListOf<SportsHomeUiTypeModel>() }

    // Visibility
    val listVisibility = remember{ mutableStateOf(true) }
    val errorVisibility = remember{ mutableStateOf(false) }

    val filterList by viewModel.filterList.collectAsState()

    val isLoadingContentList = remember{ mutableStateOf(false) }
    val initialLoadingVisibility = remember{ mutableStateOf(true) }

    // Reruns whenever the collected state changes, so each emission is handled once per change
    // rather than on every recomposition.
    LaunchedEffect(state) {
        when(state) {
            is ResultState.Success -> {
                listVisibility.value = true
                errorVisibility.value = false

                isLoadingContentList.value = false
                initialLoadingVisibility.value = false

                // Clearing before adding makes a success replace the previous data instead of
                // appending to it.
                clearHomeDataList(bannerList, competitionList, contentList)
                addHomeDataList(
                    bannerList,
                    competitionList,
                    contentList,
                    (state as ResultState.Success<SportHomeUiDataModel>).response?.itemList ?: emptyList()
                )
                emptyVisibility.value = (state as ResultState.Success<SportHomeUiDataModel>).response?.isEmpty == true
            }

            is ResultState.Loading -> {
                // On the first load all lists are empty, so the full loader shows. On a refresh
                // after a success the lists still hold data, so the loader stays hidden and the
                // old content remains visible.
                if(bannerList.isEmpty() && competitionList.isEmpty() && contentList.isEmpty()) {
                    initialLoadingVisibility.value = true
                }
            }

            is ResultState.Failed -> {
                // A failure hides the list and drops its data, so a later success rebuilds the
                // lists from scratch.
                listVisibility.value = false

                isLoadingContentList.value = false
                initialLoadingVisibility.value = false

                errorVisibility.value = true
                clearHomeDataList(bannerList, competitionList, contentList)
            }

            else -> { }
        }
    }

    // The swipe indicator spins while the state equals ResultState.Loading, including during the
    // first load, when the full loader is also shown.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = (state == ResultState.Loading))

    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = { viewModel.loadSportHome() },
        modifier = Modifier.fillMaxWidth(),
        indicator = { refreshState, trigger ->
            SwipeRefreshIndicator(state = refreshState, refreshTriggerDistance = trigger)
        }
    ) {
        // The nested scroll interop connection lets this Compose column take part in nested
        // scrolling with a view-based parent.
        Column(
            modifier = modifier
                .fillMaxSize()
                .nestedScroll(rememberNestedScrollInteropConnection()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Home Content Layout
            if(listVisibility.value) {
                // Both competition callbacks set isLoadingContentList before calling the view
                // model; only the next Success or Failed branch sets it back to false.
                SportsHomeContentLayoutList(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight(),
                    isLoadingContentList = isLoadingContentList.value,
                    bannerList = bannerList,
                    competitionList = competitionList,
                    contentList = contentList,
                    filterSelectedList = filterList,
                    emptyVisibility = emptyVisibility.value,
                    onSportHomeClickListener = onSportHomeClickListener,
                    onCompetitionSelect = {
                        isLoadingContentList.value = true
                        viewModel.selectCompetition(it)
                    },
                    onClearSelectedCompetition = {
                        isLoadingContentList.value = true
                        viewModel.clearFilterList()
                    }
                )
            }

            // Initial Loading View
            if(initialLoadingVisibility.value) {
                // Drawn below the list in the same column; during a first load the list holds only
                // its spacer and the hidden empty item.
                SportHomeLoadingView()
            }

            // Error View
            if(errorVisibility.value) {
                // getErrorDisplayModel is called again on every recomposition while the error view
                // is shown; the retry button reloads exactly as a pull-to-refresh does.
                SportsHomeFailedLayout(
                    model = viewModel.getErrorDisplayModel()
                ) { viewModel.loadSportHome() }
            }
        }
    }
}

/**
 * Splits the items by runtime subtype and keeps the order of itemList within each list; items of
 * any other subtype are dropped.
 */
private fun addHomeDataList(
    bannerList: SnapshotStateList<SportsHomeUiTypeModel>,
    competitionList: SnapshotStateList<SportsHomeUiTypeModel>,
    contentList: SnapshotStateList<SportsHomeUiTypeModel>,
    itemList: List<SportsHomeUiTypeModel>
) {
    bannerList.addAll(itemList.filterIsInstance<SportsHomeUiTypeModel.SportBannerModel>())
    competitionList.addAll(itemList.filterIsInstance<SportsHomeUiTypeModel.SportCompetitionModel>())
    contentList.addAll(itemList.filterIsInstance<SportsHomeUiTypeModel.SportMatchModel>())
}

/**
 * Used before every refill and on failure, so stale items never mix with new ones.
 */
private fun clearHomeDataList(
    bannerList: SnapshotStateList<SportsHomeUiTypeModel>,
    competitionList: SnapshotStateList<SportsHomeUiTypeModel>,
    contentList: SnapshotStateList<SportsHomeUiTypeModel>
) {
    bannerList.clear()
    competitionList.clear()
    contentList.clear()
}

@Composable
private fun SportsHomeContentLayoutList(
    modifier: Modifier = Modifier,
    isLoadingContentList: Boolean,
    bannerList: List<SportsHomeUiTypeModel>,
    competitionList: List<SportsHomeUiTypeModel>,
    contentList: List<SportsHomeUiTypeModel>,
    filterSelectedList: List<String>,
    emptyVisibility: Boolean,
    onSportHomeClickListener: OnSportHomeClickListener,
    onCompetitionSelect: (String) -> Unit,
    onClearSelectedCompetition: () -> Unit
) {
    // Rows are emitted in a fixed order: spacer, banners, competitions, matches, content loader
    // and empty layout.
    LazyColumn(
        modifier = modifier
    ) {
        // Top spacing
        item {
            Spacer(modifier = Modifier
                .fillMaxWidth()
                .height(TOP_BAR_SPACING))
        }

        // Banner View
        items(bannerList) { item ->
            val items = (item as SportsHomeUiTypeModel.SportBannerModel).items ?: emptyList()

            // A banner model with null or empty items still takes a lazy item but draws nothing.
            if(items.isNotEmpty()) {
                SportHomeBanner(items) { index, page, trackData ->
                    onSportHomeClickListener.onClickBanner(index, page, trackData)
                }
            }
        }

        // Competitions View
        items(competitionList) { item ->
            val items = (item as SportsHomeUiTypeModel.SportCompetitionModel).items ?: emptyList()

            // filterSelectedList comes from the view model's filterList, so the selected chips
            // follow that flow rather than local state.
            if(items.isNotEmpty()) {
                SportFilterCompetitions(
                    modifier = Modifier.padding(bottom = 8.dp),
                    competitions = items,
                    filterSelectedList = filterSelectedList,
                    onCompetitionSelect = onCompetitionSelect,
                    onClear = onClearSelectedCompetition
                )
            }
        }

        // Content View
        items(contentList) { item ->
            val model = item as SportsHomeUiTypeModel.SportMatchModel
            // The cast above relies on addHomeDataList having put only SportMatchModel here; any
            // other type would throw ClassCastException.
            val items = model.items ?: emptyList()

            if(items.isNotEmpty()) {
                // While a competition request is pending, the existing match sections get
                // isLoading true and stay on screen.
                SportHomeList(
                    model = model,
                    isLoading = isLoadingContentList,
                    onItemClick = { index, status, trackData ->
                        onSportHomeClickListener.onClickItem(index, model.layoutType, status, trackData)
                    },
                    onClickMore = {
                        onSportHomeClickListener.onClickSeeMore(it, model.title ?: "")
                    }
                )
            }
        }

        // Loading
        item {
            // Placeholder rows show only when a filter request is pending and the last success was
            // empty. In that case there are no match sections to carry the loading flag.
            if(isLoadingContentList && emptyVisibility) {
                SportHomeContentListLoadingView(count = 5)
            }
        }

        // Empty Content View
        item {
            // Always composed; whether it shows is left to isVisible.
            SportEmptyLayout(
                modifier = Modifier.fillMaxSize(),
                isVisible = emptyVisibility
            )
        }
    }
}

/**
 * Uses the same top spacer as the list, so the error view lines up with where the content starts.
 */
@Composable
private fun SportsHomeFailedLayout(
    model: ErrorDisplayModel,
    onRetry: () -> Unit
) {
    Column {
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .height(TOP_BAR_SPACING))
        // The button click forwards to onRetry, which the screen wires to loadSportHome.
        MBErrorView(
            modifier = Modifier.padding(top = 80.dp),
            model = model,
            onButtonClick = { onRetry() }
        )
    }
}
