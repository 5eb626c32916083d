/*
 * Function object that logs a fixed debug message when invoked.
 */
package com.misazo.activity.mobile.ui.activity

import timber.log.Timber

internal object MBPlayerClosedSuccessCallback : () -> Unit {
    override fun invoke() = Timber.d("Closed Player success")
}
