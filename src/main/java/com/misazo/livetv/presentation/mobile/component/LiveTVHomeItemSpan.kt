package com.misazo.livetv.presentation.mobile.component

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps a grid index to the span of the item at that index.
 */
class LiveTVHomeItemSpan(
	private val span: (LazyGridItemSpanScope, Any) -> GridItemSpan,
	private val items: List<Any>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
	override fun invoke(
		scope: LazyGridItemSpanScope,
		index: Int
	): GridItemSpan {
		// The span is chosen from the item rather than the index, so it follows the item when the
		// list order changes.
		return span.invoke(scope, items[index])
	}
}
