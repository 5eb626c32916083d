/*
 * Renders a match detail page from one MatchDetailUiModel: a header with both team logos around a
 * status badge, a body picked by match status, and a full-width watch-live button at the bottom.
 * The screen passes the model, or its status and start time, down to private composables. Each of
 * them branches on matchStatus on its own, so one status change updates header, body and footer
 * together. A button click reports the model's match id through onClick.
 */
package com.misazo.sport.presentation.mobile.screen.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.misazo.data.config.util.AppLanguage
import com.misazo.sport.R
import com.misazo.sport.domain.model.MatchDetailUiModel
import com.misazo.sport.presentation.mobile.component.MatchStatusType
import com.misazo.sport.presentation.mobile.component.MatchStatusView
import com.misazo.sport.presentation.mobile.component.SportLogo
import com.misazo.sport.presentation.mobile.component.matchdetail.MatchDetailWithCountdown
import com.misazo.sport.presentation.mobile.component.matchdetail.MatchDetailWithDescription
import com.misazo.ui.compose.component.button.CommonButton
import com.misazo.ui.compose.theme.MonomaxColor
import com.misazo.ui.model.sport.MatchStatus
import com.misazo.ui.util.datetime.DateTimeUtils
import java.util.Date

/**
 * Entry point for the screen; besides the remembered model it keeps no state, and the caller
 * learns only the match id when the button is pressed.
 */
@Composable
fun MBMatchDetailScreen(
    model: MatchDetailUiModel,
    onClick: (Int) -> Unit
) {
    // The model is kept until a different one is passed in
    val matchDetail = remember(model) { model }

    // The outer column fills the screen. The inner column takes weight 1f, so it absorbs all spare
    // height and pushes the footer button down to the bottom edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MonomaxColor.surfaceContainerHighest),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            MBMatchDetailHeader(matchDetail)
            // The body gets only the status and start time rather than the whole model.
            MBMatchDetailBody(matchDetail.matchStatus, matchDetail.liveStartTime)
        }

        // Uses the current model, so the latest matchId passed to this screen is the one
        // reported on click.
        MatchDetailFooterButton(matchDetail.matchStatus) {
            onClick(matchDetail.matchId)
        }

    }
}


@Composable
private fun MBMatchDetailHeader(model: MatchDetailUiModel) {
    // The three slots share the width equally because each has weight 1f; in a 360dp row the two
    // 8dp spacers leave 344dp, about 114.7dp per slot.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(top = 8.dp, bottom = 24.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        SportLogo(
            modifier = Modifier.weight(1f),
            logoUrl = model.homeTeam.logoUrl,
            contentDescription = model.homeTeam.name
        )
        Spacer(modifier = Modifier.width(8.dp))
        // Only the status slot is centred vertically; both logos keep the row's top alignment.
        DisplayMatchStatus(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            status = model.matchStatus,
            date = model.liveStartTime
        )
        Spacer(modifier = Modifier.width(8.dp))
        SportLogo(
            modifier = Modifier.weight(1f),
            logoUrl = model.awayTeam.logoUrl,
            contentDescription = model.awayTeam.name
        )
    }
}

@Composable
private fun DisplayMatchStatus(
    modifier: Modifier,
    status: MatchStatus,
    date: Date? = null
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        when (status) {
            MatchStatus.LIVE -> {
                MatchStatusView(type = MatchStatusType.Live)
            }

            MatchStatus.UPCOMING -> {
                // The date is formatted in the device language. A null start time gives an empty
                // date string, and orEmpty turns any null time result into an empty string, so the
                // badge still renders.
                val dateStr = date?.let {
                    DateTimeUtils.convertToDateString(it, AppLanguage.deviceLanguage)
                }.orEmpty()
                val timeStr = DateTimeUtils.convertToTimeString(date).orEmpty()
                MatchStatusView(type = MatchStatusType.Upcoming(dateStr, timeStr))
            }

            // Postponed and cancelled matches share the Cancelled badge type and differ only in
            // their description text.
            MatchStatus.POSTPONED -> {
                val timeStr = DateTimeUtils.convertToTimeString(date).orEmpty()
                MatchStatusView(
                    type = MatchStatusType.Cancelled(
                        description = stringResource(R.string.postponed),
                        time = timeStr
                    )
                )
            }

            MatchStatus.CANCELLED -> {
                val timeStr = DateTimeUtils.convertToTimeString(date).orEmpty()
                MatchStatusView(
                    type = MatchStatusType.Cancelled(
                        description = stringResource(R.string.cancelled),
                        time = timeStr
                    )
                )
            }

            // A suspended match shows the same live badge as a live one.
            MatchStatus.SUSPENDED -> {
                MatchStatusView(type = MatchStatusType.Live)
            }

            // A completed match shows the end badge with no date or time.
            MatchStatus.COMPLETED -> {
                MatchStatusView(
                    type = MatchStatusType.End
                )
            }
        }
    }

}


@Composable
private fun MatchDetailFooterButton(
    status: MatchStatus,
    onClick: () -> Unit
) {
    // The button is always drawn; this flag sets only its enabled state, which is true for LIVE
    // and SUSPENDED and false for the other four statuses.
    val isVisible = status == MatchStatus.LIVE || status == MatchStatus.SUSPENDED

    CommonButton(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        buttonText = stringResource(R.string.watch_live),
        enabled = isVisible,
        onClick = onClick
    )
}

@Composable
private fun MBMatchDetailBody(status: MatchStatus, date: Date? = null) {
    // LIVE and UPCOMING both show the countdown built from the same start time; the remaining
    // statuses show a fixed message instead.
    when (status) {
        MatchStatus.LIVE -> {
            MatchDetailWithCountdown(date)
        }

        MatchStatus.UPCOMING -> {
            MatchDetailWithCountdown(date)
        }

        MatchStatus.POSTPONED -> {
            MatchDetailWithDescription(
                title = stringResource(R.string.waiting_for_confirmation_rescheduled)
            )
        }

        MatchStatus.CANCELLED -> {
            MatchDetailWithDescription(
                title = stringResource(R.string.match_cancelled)
            )
        }

        // Suspended is the only case that adds a second line of text under the title.
        MatchStatus.SUSPENDED -> {
            MatchDetailWithDescription(
                title = stringResource(R.string.match_suspended),
                description = stringResource(R.string.live_broadcast_will_continue)
            )
        }

        MatchStatus.COMPLETED -> {
            // Completed matches show no body content
        }
    }
}
