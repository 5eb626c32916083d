package com.misazo.livetv.presentation.mobile.component

/**
 * Maps a grid index to the content type of the item at that index.
 */
class LiveTVHomeItemContentType(
	private val contentType: (Any) -> Any?,
	private val items: List<Any>
) : Function1<Int, Any?> {
	override fun invoke(it: Int): Any? {
		// A null result is allowed. Items with equal types can reuse each other's composition.
		return contentType.invoke(items[it])
	}
}
