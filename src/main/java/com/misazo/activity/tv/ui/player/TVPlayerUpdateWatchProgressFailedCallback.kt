/*
 * Forwards the failure message from a watch-progress update to
 * TVPlayerActivity.onUpdateWatchProgressFailed.
 */
package com.misazo.activity.tv.ui.player

internal class TVPlayerUpdateWatchProgressFailedCallback(private val receiver: TVPlayerActivity) : Function1<String, Unit> {
    override fun invoke(p1: String) = receiver.onUpdateWatchProgressFailed(p1)
}
