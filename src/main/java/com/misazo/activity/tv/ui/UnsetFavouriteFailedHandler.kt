package com.misazo.activity.tv.ui

/**
 * Adapts the unset-favourite failure callback, passing the message to the activity.
 */
internal class UnsetFavouriteFailedHandler(val activity: TVDetailActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.requestUnsetFavouriteFailed(message)
    }
}
