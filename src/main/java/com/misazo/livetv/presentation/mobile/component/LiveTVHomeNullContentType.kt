package com.misazo.livetv.presentation.mobile.component

/**
 * Default content type of the grid items: no item has one.
 */
object LiveTVHomeNullContentType : Function1<Any?, Nothing?> {
	/**
	 * Every item gets null, so all items share a single content type.
	 */
	override fun invoke(it: Any?): Nothing? {
		return null
	}
}
