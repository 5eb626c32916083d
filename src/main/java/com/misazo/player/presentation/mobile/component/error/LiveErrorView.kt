package com.misazo.player.presentation.mobile.component.error

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.misazo.player.R
import com.misazo.player.presentation.mobile.component.control.component.main.CommonPlayerControlTopBar
import com.misazo.ui.compose.component.error.ErrorDisplayModel
import com.misazo.ui.compose.component.error.MBErrorView
import com.misazo.ui.compose.theme.MonomaxColor

/** Why the live player shows its error view instead of the stream. */
enum class MatchLiveErrorType { NONE, STREAM_NOT_START, STREAM_ERROR }

/**
 * Covers the live player with the match title, a back button and the error: a stream that has not
 * started yet says so, any other error shows the model it is given. Its button goes back.
 */
@Composable
fun LiveErrorView(
    title: String,
    errorDisplayModel: ErrorDisplayModel,
    onBack: () -> Unit,
    matchLiveErrorType: MatchLiveErrorType
) {
    val model = if (matchLiveErrorType == MatchLiveErrorType.STREAM_NOT_START) {
        errorDisplayModel.copy(
            title = stringResource(R.string.live_has_not_started_yet),
            description = "",
            buttonText = stringResource(R.string.Back)
        )
    } else errorDisplayModel
    Column(Modifier.fillMaxSize().background(MonomaxColor.black80Transparency)) {
        CommonPlayerControlTopBar(title = title, showCastButton = false, onBack = onBack)
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            MBErrorView(model = model, onButtonClick = onBack)
        }
    }
}
