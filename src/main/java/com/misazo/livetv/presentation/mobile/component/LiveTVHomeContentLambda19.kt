/*
 * Serves as the one-argument content function that a lazy grid accepts, so that twelve screen
 * values captured at construction can reach liveTVHomeContentLazyGrid; each call hands them over
 * together with the grid scope it receives.
 */
package com.misazo.livetv.presentation.mobile.component

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.presentation.mobile.LiveTVHomeViewModel

/**
 * Content block of the home grid: passes the captured screen state on to the grid builder.
 */
class LiveTVHomeContentLambda19(
	private val channels: List<LiveTVHomeUiModel>,
	private val selectedChannel: MutableState<LiveTVHomeUiModel?>,
	private val viewModel: LiveTVHomeViewModel,
	private val onRefresh: () -> Unit,
	private val onItemClick: (LiveTVHomeUiModel) -> Unit,
	private val isRefreshing: State<Boolean>,
	private val isLoading: State<Boolean>,
	private val categories: SnapshotStateList<String>,
	private val selectedIndex: MutableIntState,
	private val uiState: State<LiveTVHomeUiModel?>,
	private val showDialog: MutableState<Boolean>,
	private val focusedId: MutableState<Int?>
) : Function1<LazyGridScope, Unit> {
	override fun invoke(gridScope: LazyGridScope) {
		// The grid scope goes last, after the captured values in constructor order. isRefreshing
		// and isLoading share a type, so swapping them would still compile but would route the
		// wrong flags.
		liveTVHomeContentLazyGrid(
			channels,
			selectedChannel,
			viewModel,
			onRefresh,
			onItemClick,
			isRefreshing,
			isLoading,
			categories,
			selectedIndex,
			uiState,
			showDialog,
			focusedId,
			gridScope
		)
	}
}
