/*
 * Hosts a live-stream player and layers loading, error, next-live and upsell-ended overlays over
 * it. Two view-model flows, nextState and streamState, drive one shared loading flag, while
 * remembered local state holds the current PlayerModel, the error type and the next-live list.
 * When a sport live item ends without upsell, getNextLive fills MatchLiveNextView, and picking a
 * different item there calls getStream, whose success replaces the player's model.
 */
package com.misazo.player.presentation.mobile.screen.live

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.misazo.data.network.model.ResultState
import com.misazo.player.R
import com.misazo.player.domain.model.FeaturePlayerType
import com.misazo.player.domain.model.MatchLiveNextUiModel
import com.misazo.player.domain.model.PlayerModel
import com.misazo.player.presentation.mobile.component.MonomaxPlayerScreen
import com.misazo.player.presentation.mobile.component.PlayerState
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.player.presentation.mobile.component.error.LiveErrorView
import com.misazo.player.presentation.mobile.component.error.MatchLiveErrorType
import com.misazo.player.presentation.mobile.component.next.MatchLiveNextView
import com.misazo.player.presentation.mobile.component.upsell.UpsellEndView
import com.misazo.ui.compose.component.LoadingDialog
import com.misazo.ui.compose.component.rememberIsInPipMode
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.util.datetime.DateTimeUtils
import org.koin.compose.viewmodel.koinViewModel
import timber.log.Timber

/**
 * The playerModel argument only seeds playerModelState through an unkeyed remember, so later
 * stream results overwrite that copy and later values of the argument are ignored.
 */
@Composable
fun MBLiveStreamScreen(
    viewModel: LiveStreamViewModel = koinViewModel(),
    playerModel: PlayerModel,
    onBack: () -> Unit,
    openStreamErrorDialog: (StreamErrorType.Dialog) -> Unit
) {
    val context = LocalContext.current
    // Both effects below write this flag, so whichever flow reports last decides whether the
    // dialog shows.
    val screenLoadingState = remember { mutableStateOf(false) }
    val errorType = remember { mutableStateOf(MatchLiveErrorType.NONE) }
    val errorDisplayModel = remember { mutableStateOf(ErrorDisplayModel()) }
    val shouldShowNextLive = remember { mutableStateOf(false) }
    val liveNextState =
        viewModel.nextState.collectAsStateWithLifecycle().value // <*** get next live state
    val liveNextDataList = remember { mutableStateOf<List<MatchLiveNextUiModel>>(emptyList()) }
    val showUpsellEnded = remember { mutableStateOf(false) }
    val isInPipMode: Boolean = rememberIsInPipMode()

    // Keyed on the collected state, so it reruns for each new ResultState; other state types leave
    // every flag untouched.
    LaunchedEffect(liveNextState) {
        if (liveNextState is ResultState.Success) {
            screenLoadingState.value = false
            liveNextDataList.value = liveNextState.response ?: emptyList()
            Timber.d("live next data list ====> $liveNextState")
            shouldShowNextLive.value = true
        } else if (liveNextState is ResultState.Failed) {
            screenLoadingState.value = false
            shouldShowNextLive.value = true
        } else if (liveNextState is ResultState.Loading) {
            screenLoadingState.value = true
        }
    }
    val streamState =
        viewModel.streamState.collectAsStateWithLifecycle().value // <*** get liveStreamState
    val playerModelState =
        remember { mutableStateOf<PlayerModel?>(playerModel) }

    // A failure only hides the loading dialog and keeps the previous model playing.
    LaunchedEffect(streamState) {
        if (streamState is ResultState.Success) {
            screenLoadingState.value = false
            playerModelState.value = streamState.response
        } else if (streamState is ResultState.Failed) {
            screenLoadingState.value = false
        } else if (streamState is ResultState.Loading) {
            screenLoadingState.value = true
        }
    }

    LoadingDialog(isVisible = screenLoadingState.value)

    MonomaxPlayerScreen(
        model = if (playerModelState.value != null) playerModelState.value!!
        else PlayerModel(),
        onBack = onBack,
        onPlayerStateChanged = { playerState ->
            Timber.d("Player state is : $playerState")
            if (playerState is PlayerState.End) {
                // The next-live request is made only for SPORT_LIVE items whose upsell flag is not
                // true; a missing addition or upsell model counts as no upsell, and a null itemId
                // is sent as -1.
                if (playerModelState.value?.type == FeaturePlayerType.SPORT_LIVE) {
                    val isShowUpsell =
                        playerModelState.value?.addition?.upsellExtraModel?.isShowUpsell == true
                    if (isShowUpsell.not()) {
                        viewModel.getNextLive(playerModelState.value?.itemId ?: -1)
                    }
                }
                // for check show upsell ended view or not
                val upsellEnded = playerModelState.value?.addition?.upsellExtraModel?.upsellEnded
                // This check runs on every End state, whatever the item type.
                if (upsellEnded != null) {
                    showUpsellEnded.value = true
                }
            } else if (playerState is PlayerState.Error) {
                // Code 2001 maps to not-started only while the countdown to liveStartTime is above
                // zero; code 2001 after the start, or any other code, gets the generic error
                // carrying the player's message.
                if (playerState.errorCode == 2001 && (DateTimeUtils.getCountDownTimeDuration(
                        playerModelState.value?.addition?.liveStartTime
                    ) > 0)
                ) {
                    errorType.value = MatchLiveErrorType.STREAM_NOT_START
                } else {
                    errorDisplayModel.value = ErrorDisplayModel(
                        title = context.getString(R.string.general_error_message),
                        description = playerState.message,
                        buttonText = context.getString(R.string.Back)
                    )
                    errorType.value = MatchLiveErrorType.STREAM_ERROR
                }
            }
        },
        openStreamErrorDialog = openStreamErrorDialog
    )

    // In picture-in-picture the overlay is hidden but errorType keeps its value, and nothing here
    // resets it to NONE.
    if (errorType.value != MatchLiveErrorType.NONE && !isInPipMode) {
        LiveErrorView(
            title = playerModelState.value?.title ?: "",
            errorDisplayModel = errorDisplayModel.value,
            onBack = onBack,
            matchLiveErrorType = errorType.value
        )
    }

    MatchLiveNextView(
        items = liveNextDataList.value,
        visible = shouldShowNextLive.value,
        onBack = onBack,
        onNextStream = { id, _ ->
            // first check stream id , if stream id not equal to current stream id, then get stream
            if (playerModelState.value?.itemId != id) {
                // Picking the item already playing sends no request, and the list is hidden either
                // way.
                viewModel.getStream(id)
            }
            shouldShowNextLive.value = false
        }
    )

    // Once set, showUpsellEnded is never cleared here, so this view stays shown.
    if (showUpsellEnded.value) {
        UpsellEndView(
            title = playerModelState.value?.title ?: "",
            data = playerModelState.value?.addition?.upsellExtraModel?.upsellEnded
        )
    }
}
