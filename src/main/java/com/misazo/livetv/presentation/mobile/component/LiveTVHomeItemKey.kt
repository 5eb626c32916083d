package com.misazo.livetv.presentation.mobile.component

/**
 * Maps a grid index to the key of the item at that index.
 */
class LiveTVHomeItemKey(
	private val key: (Any) -> Any,
	private val items: List<Any>
) : Function1<Int, Any> {
	override fun invoke(it: Int): Any {
		// An index outside items throws. Keys must be unique across the grid's items.
		return key.invoke(items[it])
	}
}
