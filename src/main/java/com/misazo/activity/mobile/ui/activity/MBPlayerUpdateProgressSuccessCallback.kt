/*
 * Calls onUpdateWatchProgressSuccess; the receiver must be an MBPlayerActivity or the cast throws.
 */
package com.misazo.activity.mobile.ui.activity

internal class MBPlayerUpdateProgressSuccessCallback(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as MBPlayerActivity).onUpdateWatchProgressSuccess()
}
