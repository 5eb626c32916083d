package com.misazo.livetv.presentation.mobile.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState

/**
 * Pull-to-refresh indicator of the home screen, shown below the top bar.
 */
internal val refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
	{ indicatorState, refreshTriggerDistance ->
		SwipeRefreshIndicator(
			state = indicatorState,
			refreshTriggerDistance = refreshTriggerDistance,
			refreshingOffset = TOP_BAR_SPACING
		)
	}
