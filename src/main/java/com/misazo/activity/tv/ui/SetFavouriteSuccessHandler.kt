/*
 * Takes no arguments and calls the detail activity's set-favourite success method.
 */
package com.misazo.activity.tv.ui

internal class SetFavouriteSuccessHandler(val activity: TVDetailActivity) : () -> Unit {
    override fun invoke() {
        activity.requestSetFavouriteSuccess()
    }
}
