package com.misazo.livetv.presentation.mobile.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.presentation.mobile.LiveTVHomeViewModel

/**
 * Draws one channel cell of the grid; a click starts the channel's stream and logs it as watched.
 */
class LiveTVHomeItemContent(
	private val items: List<Any>,
	private val viewModel: LiveTVHomeViewModel,
	private val uiState: State<LiveTVHomeUiModel?>
) {
	@Composable
	operator fun invoke(
		itemScope: LazyGridItemScope,
		index: Int
	) {
		// This throws ClassCastException if items holds anything other than LiveTVHomeUiModel.
		val channel = items[index] as LiveTVHomeUiModel
		// With no state yet, no channel is marked as selected.
		val isSelected = uiState.value?.let { it.id == channel.id } == true
		// The stream is requested before the watch is logged. A missing id is logged as -1.
		ChannelItem(
			Modifier.clickable(onClick = {
				viewModel.getChannelStream(channel)
				viewModel.logLiveTvWatched(channel.id ?: -1)
			}),
			channel,
			isSelected
		)
	}
}
