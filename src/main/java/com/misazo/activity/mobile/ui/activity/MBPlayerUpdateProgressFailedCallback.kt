/*
 * Passes the string to onUpdateWatchProgressFailed; the receiver must be an MBPlayerActivity.
 */
package com.misazo.activity.mobile.ui.activity

internal class MBPlayerUpdateProgressFailedCallback(private val receiver: Any) : (String) -> Unit {
    override fun invoke(p0: String) = (receiver as MBPlayerActivity).onUpdateWatchProgressFailed(p0)
}
