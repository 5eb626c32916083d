/*
 * Function object that logs a fixed debug message, ignoring its string argument.
 */
package com.misazo.activity.mobile.ui.activity

import timber.log.Timber

internal object MBPlayerClosedErrorCallback : (String) -> Unit {
    override fun invoke(it: String) = Timber.d("Closed Player error")
}
