/*
 * Exposes TVPlayerActivity.onUpdateWatchProgressSuccess as a no-argument function.
 */
package com.misazo.activity.tv.ui.player

internal class TVPlayerUpdateWatchProgressSuccessCallback(private val receiver: TVPlayerActivity) : Function0<Unit> {
    override fun invoke() = receiver.onUpdateWatchProgressSuccess()
}
