/*
 * Passes the int and string on to onLoadRelatedFailed; the receiver must be an MBPlayerActivity.
 */
package com.misazo.activity.mobile.ui.activity

internal class MBPlayerLoadRelatedFailedCallback(private val receiver: Any) : (Int, String) -> Unit {
    override fun invoke(p0: Int, p1: String) = (receiver as MBPlayerActivity).onLoadRelatedFailed(p0, p1)
}
