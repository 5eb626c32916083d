/*
 * Shows a paged list of sport videos on demand with a competition filter row on top,
 * pull-to-refresh, a skeleton placeholder while a refresh loads, an empty layout and an error view
 * with retry. The view model supplies three streams: a paging flow collected into LazyPagingItems,
 * and state flows for the competitions and the selected filter ids. The first composition asks the
 * view model to load the list for vodType. The competition list is then rebuilt from the first
 * loaded item, and filter selects and clears go back to the view model with the same vodType.
 * Tapping a row reports that item's id to the caller.
 */
package com.misazo.sport.presentation.mobile.screen.vod

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.misazo.sport.domain.model.SportCompetitionItemUiModel
import com.misazo.sport.domain.model.SportVODListUiModel
import com.misazo.sport.presentation.mobile.component.SportEmptyLayout
import com.misazo.sport.presentation.mobile.component.SportFilterCompetitions
import com.misazo.ui.compose.component.LoadingDialog
import com.misazo.ui.compose.component.SportDisplayImageComponent
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.compose.component.error.MBErrorView
import com.misazo.ui.compose.component.skeletonloading.SkeletonLoadingBox
import com.misazo.ui.compose.component.skeletonloading.TextSkeletonLoading
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import org.koin.compose.viewmodel.koinViewModel

/**
 * Screen entry point; vodType is passed on every load, select and clear call, and onCLickItem
 * receives the tapped item's id.
 */
@Composable
fun SportVODListScreen(
    modifier: Modifier = Modifier,
    vodType: String? = null,
    onCLickItem: (Int) -> Unit,
    viewModel: SportVODListViewModel = koinViewModel()
) {
    val vodList: LazyPagingItems<SportVODListUiModel> =
        viewModel.vodPagingState.collectAsLazyPagingItems()
    val competitions: List<SportCompetitionItemUiModel> by viewModel.competitionDataList.collectAsState()
    val filters: List<String> by viewModel.filterList.collectAsState()
    // Written from inside item content, not derived from the list. It becomes true when a composed
    // row is null or flagged isEmpty, goes back to false while a refresh is loading, and drives
    // the empty layout.
    val isEmpty = remember { mutableStateOf(false) }
    // Keyed on a constant, so this runs on the first composition only; a later change to vodType
    // does not start it again.
    LaunchedEffect(key1 = true) {
        viewModel.loadSportVODList(vodType)
    }

    // Reruns on every paging load state change. Competitions are taken only from the first loaded
    // item, and a null or empty list skips the call so the view model keeps its current list.
    LaunchedEffect(key1 = vodList.loadState) {
        if (vodList.itemSnapshotList.items.isNotEmpty()) {
            val competitionList = vodList.itemSnapshotList.items.first().competitions
            if (competitionList != null && competitionList.isNotEmpty()) {
                viewModel.getCompetitionList(competitionList)
            }
        }
    }
    val isLoading = remember { mutableStateOf(false) }
    // The spinner follows the paging refresh state, and onRefresh reloads the paging data from its
    // first page.
    val refreshState = rememberSwipeRefreshState(isRefreshing = vodList.loadState.refresh is LoadState.Loading)
    SwipeRefresh(
        state = refreshState,
        onRefresh = { vodList.refresh() },
        modifier = Modifier.fillMaxWidth(),
    ) {
        LazyColumn(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The filter row is the first lazy item, so it scrolls with the list; it is left out
            // until the view model has at least one competition.
            item {
                if (competitions.isNotEmpty()) {
                    SportFilterCompetitions(
                        modifier = Modifier.padding(vertical = 8.dp),
                        competitions = competitions,
                        filterSelectedList = filters,
                        onCompetitionSelect = { competitionId ->
                            viewModel.selectCompetition(competitionId, vodType)
                        },
                        onClear = {
                            viewModel.clearFilterList(vodType)
                        }
                    )
                }
            }
            // During a refresh load a single item holds the whole skeleton block and clears the
            // empty flag.
            item {
                if (vodList.loadState.refresh is LoadState.Loading) {
                    isEmpty.value = false
                    SportVODListItemSkeletonLoading()
                }
            }
            // Indexing LazyPagingItems also tells Paging which position is on screen, which lets
            // it fetch further pages as the user nears the end. A null entry or one flagged
            // isEmpty draws nothing and sets the empty flag.
            items(count = vodList.itemCount) { index ->
                val item = vodList[index]
                if (item != null && !item.isEmpty) {
                    SportVODListItem(
                        modifier = Modifier.clickable {
                            onCLickItem(item.id)
                        },
                        item
                    )
                } else {
                    isEmpty.value = true
                }
            }
            // Always present as an item; its visibility comes from the empty flag.
            item {
                //empty data
                SportEmptyLayout(modifier = Modifier.fillMaxSize(), isVisible = isEmpty.value)
            }
            item {
                // Only refresh errors are shown here. Retry calls refresh, which puts the skeleton
                // back while it loads.
                if (vodList.loadState.refresh is LoadState.Error) {
                    MBErrorView(
                        modifier = Modifier.padding(top = 80.dp),
                        model = ErrorDisplayModel()
                    ) {
                        vodList.refresh()
                    }
                }
            }
        }
    }
    LoadingDialog(isVisible = isLoading.value)
}


/**
 * Thumbnail beside a text block. A null model falls back to empty strings, a zero duration and
 * hideVip false.
 */
@Composable
private fun SportVODListItem(modifier: Modifier, model: SportVODListUiModel?) {
    Row(
        modifier = modifier.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The thumbnail is capped at 166 by 93 dp, and 1.7849462 equals 166 / 93, so at full width
        // the box is exactly 166 by 93.
        SportDisplayImageComponent(
            modifier = Modifier
                .widthIn(min = 0.dp, max = 166.dp)
                .heightIn(min = 0.dp, max = 93.dp)
                .aspectRatio(ratio = 1.7849462f),
            imageUrl = model?.imageUrl ?: "",
            duration = model?.duration ?: 0,
            durationModifier = Modifier.padding(bottom = 8.dp, end = 8.dp),
            hideVip = model?.canWatch ?: false
        )
        SportVODItemDescription(
            modifier = Modifier.padding(start = 16.dp),
            title = model?.title ?: "",
            subtitle = model?.subtitle ?: "",
            dateDescription = model?.date ?: ""
        )
    }
}

/**
 * Stacks title, subtitle and date, using the theme's primary, onPrimary and onSurfaceVariant
 * colours.
 */
@Composable
private fun SportVODItemDescription(
    modifier: Modifier,
    title: String,
    subtitle: String,
    dateDescription: String,
) {
    Column(modifier = modifier) {
        Text(
            text = title,
            color = MonomaxColor.primary,
            style = MonomaxTextStyle.h6Bold
        )
        Text(
            text = subtitle,
            color = MonomaxColor.onPrimary,
            style = MonomaxTextStyle.h6Bold
        )
        Text(
            text = dateDescription,
            color = MonomaxColor.onSurfaceVariant,
            style = MonomaxTextStyle.subTextNormal
        )
    }
}

@Composable
private fun SportVODListItemSkeletonLoading() {
    Column {
        (0..10).forEach {
            Row(
                modifier = Modifier.padding(
                    start = 16.dp,
                    end = 16.dp,
                    bottom = 8.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SkeletonLoadingBox(
                    modifier = Modifier
                        .widthIn(min = 0.dp, max = 216.dp)
                        .heightIn(min = 0.dp, max = 123.dp)
                        .aspectRatio(1.6f)
                )
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp)
                ) {
                    TextSkeletonLoading(
                        modifier = Modifier.fillMaxWidth(0.3f),
                        textStyle = MonomaxTextStyle.h6Bold
                    )
                    TextSkeletonLoading(
                        modifier = Modifier
                            .fillMaxWidth(1f)
                            .padding(top = 2.dp),
                        textStyle = MonomaxTextStyle.h6Bold
                    )
                    TextSkeletonLoading(
                        modifier = Modifier
                            .fillMaxWidth(0.65f)
                            .padding(top = 2.dp),
                        textStyle = MonomaxTextStyle.h6Bold
                    )

                }
            }
        }
    }
}
