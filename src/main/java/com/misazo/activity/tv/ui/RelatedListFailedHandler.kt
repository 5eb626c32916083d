/*
 * Forwards a related-list failure code and message unchanged to the detail activity.
 */
package com.misazo.activity.tv.ui

internal class RelatedListFailedHandler(val activity: TVDetailActivity ) : (Int, String) -> Unit {
    override fun invoke(code: Int, message: String) {
        activity.onGetRelatedListFailed(code, message)
    }
}
