package com.misazo.activity.tv.ui

/**
 * Adapts the no-argument success callback to the activity's unset-favourite handler.
 */
internal class UnsetFavouriteSuccessHandler(val activity: TVDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.requestUnsetFavouriteSuccess()
    }
}
