/*
 * Adapts TVPlayerActivity.onLoadRelatedFailed to an (Int, String) function, passing both arguments
 * straight through.
 */
package com.misazo.activity.tv.ui.player

internal class TVPlayerLoadRelatedFailedCallback(private val receiver: TVPlayerActivity) : Function2<Int, String, Unit> {
    override fun invoke(p1: Int, p2: String) = receiver.onLoadRelatedFailed(p1, p2)
}
