/*
 * Forwards a stream failure code and message unchanged to the detail activity.
 */
package com.misazo.activity.tv.ui

internal class StreamFailedHandler(val activity : TVDetailActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        activity.onGetStreamFailed(code, message)
    }
}
