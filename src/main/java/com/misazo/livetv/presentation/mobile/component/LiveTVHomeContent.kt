/*
 * Builds the mobile Live TV home screen as one adaptive grid. Full-width header rows hold the
 * player, the channel details, the quality chips and two thumbnail sections, and one cell per
 * channel follows. The view model supplies three flows: uiState is the channel being watched,
 * homeState is the loading status and streamState is the player model. Tapping a cell asks the
 * view model for that channel's stream. A player error clears the stream model, which swaps the
 * player for a retry button that requests the current channel again. The program sheet is drawn
 * after the grid, and the channel-details button opens it.
 */
package com.misazo.livetv.presentation.mobile.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.domain.model.LiveTVChannelProgramUiModel
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.presentation.mobile.LiveTVHomeViewModel
import com.misazo.livetv.presentation.mobile.screen.TOP_BAR_SPACING
import com.misazo.player.presentation.mobile.component.MonomaxPlayerScreen
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.ui.R
import com.misazo.ui.compose.component.DisplayImageComponent
import com.misazo.ui.compose.component.button.CommonIconButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.compose.theme.MonomaxTextStyle
import timber.log.Timber

@Composable
fun LiveTVHomeContent(
    viewModel: LiveTVHomeViewModel,
    channels: List<LiveTVHomeUiModel>,
    openFullScreen: () -> Unit,
    openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit
) {
    // The quality list starts with the single label "Auto", and index 0 selects it.
    // selectedQuality stays empty until a chip is tapped. The delegates are never reassigned, so
    // reads and writes go through .intValue and .value.
    var selectedChannelIndex = remember { mutableIntStateOf(0) }
    var channelQualities = remember { mutableStateListOf("Auto") }
    var selectedQuality = remember { mutableStateOf("") }

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. uiState
    // holds the selected channel or null, and code below compares its id against each cell.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val homeState = viewModel.homeState.collectAsStateWithLifecycle()
    val streamState = viewModel.streamState.collectAsStateWithLifecycle()

    // The channel-details click flips both flags together, but the sheet callbacks reset each one
    // separately.
    val isProgramSheetOpen = remember { mutableStateOf(false) }
    val isChannelSelected = remember { mutableStateOf(false) }

    // The constant key runs this only when the composable first enters composition. A later
    // channels list does not trigger it again.
    LaunchedEffect(true) {
        viewModel.setDefaultChannel(channels)
    }

    val configuration = LocalConfiguration.current
    // remember has no key, so the width read at first composition is kept for as long as this
    // composition lives.
    val screenWidth = remember { configuration.screenWidthDp }
    Timber.d("Screen Width ====> $screenWidth")

    // The integer division picks the minimum cell width. For 360 dp, 360 / 130 = 2, which is below
    // 3, so cells are at least 90.dp. For 411 dp, 411 / 130 = 3, so cells are at least 114.dp.
    // Adaptive then fits as many columns as that minimum allows.
    LazyVerticalGrid(
        GridCells.Adaptive(minSize = if (screenWidth / 130 < 3) 90.dp else 114.dp),
        modifier = Modifier.padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {

        // Spanning maxLineSpan makes each header row fill the whole width, whatever the column
        // count.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column {
                // The padding is applied after the fixed height, so the spacer reserves exactly
                // TOP_BAR_SPACING below the top bar.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(TOP_BAR_SPACING)
                        .padding(16.dp)
                )

                // The 16:9 box keeps the player area the same size in the player, retry and
                // loading states.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .background(MonomaxColor.surfaceContainerHighest),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The player shows only while a stream model exists. On PlayerState.Error the
                    // model is removed, streamState turns null, and the next recomposition takes
                    // the retry branch below.
                    streamState.value?.let {
                        MonomaxPlayerScreen(
                            model = it,
                            onBack = {},
                            onPlayerStateChanged = {
                                if (it is PlayerState.Error) {
                                    viewModel.removeStreamPlayerModel()
                                }
                            },
                            onNavigateToFullScreen = openFullScreen,
                            openStreamErrorDialog = openStreamErrorDialog
                        )
                    } ?: run {
                        // While home data loads, the box stays blank without a retry button. Retry
                        // requests the stream for the current uiState channel, and does nothing
                        // when no channel is selected.
                        if (homeState.value !is ResultState.Loading) {
                            LiveTVPlayerErrorView {
                                uiState.value?.let {
                                    viewModel.getChannelStream(it)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The details row is built from the nullable selected channel. Its button flips both the
        // highlight flag and the sheet flag.
        item(span = { GridItemSpan(maxLineSpan) }) {
            ChannelInfo(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                model = uiState.value,
                isSelected = isChannelSelected.value,
                onClick = {
                    isChannelSelected.value = !isChannelSelected.value
                    isProgramSheetOpen.value = !isProgramSheetOpen.value
                }
            )
        }

        // Selecting a chip stores both its index, which drives the highlight, and its label.
        item(span = { GridItemSpan(maxLineSpan) }) {
            ChannelQualitySelector(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                channelQualities,
                selectedChannelIndex.intValue,
                onSelect = {
                    selectedChannelIndex.intValue = it
                    selectedQuality.value = channelQualities[it]
                }
            )
        }

        // The two thumbnail sections also span the full width, so they sit above the channel
        // cells.
        item(span = { GridItemSpan(maxLineSpan) }) { LiveTVThumbnailTop1Channel() }

        item(span = { GridItemSpan(maxLineSpan) }) { LiveTVThumbnailTop2Channel() }

        // Each cell matches the current channel by id. A tap on the channel already playing is
        // ignored, so its stream is not requested again. A tap on any other id starts a new
        // request.
        items(channels.size) { i ->
            ChannelItem(
                modifier = Modifier
                    .clickable {
                        if(uiState.value?.id != channels[i].id) {
                            viewModel.getChannelStream(channels[i])
                        }
                    },
                model = channels[i],
                isSelected = uiState.value?.id == channels[i].id
            )
        }
    }

     // The sheet sits outside the grid so it is not laid out as a grid item. It shows the selected
     // channel's first program, or a default LiveTVChannelProgramUiModel when there is no channel
     // or the list is empty.
     LiveProgramView(
        programType = uiState.value?.programs?.firstOrNull() ?: LiveTVChannelProgramUiModel(),
         isOpen = isProgramSheetOpen.value,
        onSheetDismiss = {
            isChannelSelected.value = false
        },
        onProgramSheetSelectedDismiss = {
            isProgramSheetOpen.value = false
        }
    )
}

/**
 * Draws one channel tile: a square outer card, an inner image card inset by 8.dp that gains a 2.dp
 * primary border when selected, and the title centred below.
 */
@Composable
internal fun ChannelItem(
    modifier: Modifier,
    model: LiveTVHomeUiModel,
    isSelected: Boolean,
) {
    Column(modifier = modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Card(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f),
            shape = RoundedCornerShape(4.dp),
            colors = CardDefaults.cardColors(containerColor = MonomaxColor.surfaceContainerHeight),
            elevation = CardDefaults.cardElevation(0.dp)
        ) {
            Box(modifier = Modifier.fillMaxSize().padding(8.dp), contentAlignment = Alignment.TopStart) {
                Card(modifier = Modifier.fillMaxSize(),
                    shape = RoundedCornerShape(8.dp),
                    elevation = CardDefaults.cardElevation(0.dp),
                    border = if(isSelected) BorderStroke(2.dp, MonomaxColor.primary) else null
                ) { DisplayImageComponent(model.imageUrl) }
                // The Box draws later children on top, so this icon appears over the image's
                // top-start corner when model.isAllow is false.
                if(!model.isAllow)
                    Image(
                        painterResource(R.drawable.ic_vip_24),
                        contentDescription = "vip",
                        modifier = Modifier
                            .padding(9.dp)
                            .align(Alignment.TopStart)
                    )
            }
        }
        // onPrimary is used as the text colour here, not as the background.
        Text(
            text = model.title,
            modifier = Modifier.padding(8.dp),
            color = MonomaxColor.onPrimary,
            textAlign = TextAlign.Center,
            style = MonomaxTextStyle.h6Normal
        )
    }
}

/**
 * Shows the selected channel's thumbnail, title with a live badge, and description, with the
 * program button underneath. A null model is drawn with empty strings, so the row can appear
 * before any channel is chosen.
 */
@Composable
private fun ChannelInfo(
    modifier: Modifier,
    model: LiveTVHomeUiModel?,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Card(
            modifier = Modifier.size(64.dp),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(0.dp)
        ) { DisplayImageComponent(model?.imageUrl ?: "") }
        Column(
            modifier = Modifier.padding(start = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = model?.title ?: "",
                    color = MonomaxColor.textWhiteSecondary,
                    textAlign = TextAlign.Center,
                    style = MonomaxTextStyle.h3Normal
                )
                // wrapContentSize keeps the badge only as large as its label, next to the title.
                Card(
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(start = 8.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = CardDefaults.cardColors(containerColor = MonomaxColor.primary),
                    elevation = CardDefaults.cardElevation(0.dp)
                ) {
                    Text(
                        stringResource(R.string.livetv),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        color = MonomaxColor.textWhitePrimary,
                        textAlign = TextAlign.Center,
                        style = MonomaxTextStyle.h7Bold
                    )
                }
            }
            Text(
                text = model?.description ?: "",
                color = MonomaxColor.textWhiteSecondary,
                textAlign = TextAlign.Center,
                style = MonomaxTextStyle.h5Normal
            )
            // isActive mirrors the parent's isChannelSelected flag, and the click is passed back
            // to the parent unchanged.
            LiveProgramButton(
                modifier = Modifier,
                isActive = isSelected,
                onClick = onClick
            )
        }
    }
}

/**
 * Lists quality labels as chips in a horizontal row. Only the chip whose index equals
 * selectedIndex is tinted primary, so an index outside the list highlights no chip.
 */
@Composable
private fun ChannelQualitySelector(
    modifier: Modifier,
    list: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        colors = CardDefaults.cardColors(containerColor = MonomaxColor.surfaceContainerHeight),
        elevation = CardDefaults.cardElevation(0.dp)
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                text = stringResource(R.string.resolutions),
                color = Color(0xFFE8E8E8),
                textAlign = TextAlign.Center,
                style = MonomaxTextStyle.h5Normal
            )

            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // A chip reports its index, not its label, and the caller looks the label up in
                // its own list.
                items(list.size) {
                    val isCurrentSelected = it == selectedIndex
                    Card(
                        modifier = Modifier
                            .wrapContentSize()
                            .clickable { onSelect(it) },
                        shape = RoundedCornerShape(4.dp),
                        colors = CardDefaults.cardColors(containerColor = MonomaxColor.surfaceContainer),
                        elevation = CardDefaults.cardElevation(0.dp)
                    ) {
                        Text(
                            list[it],
                            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            color = if (isCurrentSelected) MonomaxColor.primary else Color(0xFFE8E8E8),
                            textAlign = TextAlign.Center,
                            style = MonomaxTextStyle.h5Normal
                        )
                    }
                }
            }
        }
    }
}

/**
 * Fills its parent, here the 16:9 player box, with the player background and a centred 36.dp
 * replay button that calls onClick.
 */
@Composable
fun LiveTVPlayerErrorView(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MonomaxColor.surfaceContainerHighest),
        contentAlignment = Alignment.TopStart
    ) {
        CommonIconButton(
            modifier = Modifier.align(Alignment.Center).size(36.dp),
            iconRes = R.drawable.quantum_ic_replay_white_24,
            onClick = onClick
        )
    }
}
