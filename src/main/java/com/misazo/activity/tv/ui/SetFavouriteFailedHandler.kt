/*
 * Forwards a set-favourite failure message unchanged to the detail activity's failure method.
 */
package com.misazo.activity.tv.ui

internal class SetFavouriteFailedHandler(val activity: TVDetailActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.requestSetFavouriteFailed(message)
    }
}
