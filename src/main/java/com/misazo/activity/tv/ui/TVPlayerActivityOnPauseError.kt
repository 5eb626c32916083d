/*
 * Singleton String callback that ignores its argument and logs a fixed debug line.
 */
package com.misazo.activity.tv.ui

import timber.log.Timber

internal object TVPlayerActivityOnPauseError : (String) -> Unit {
    override fun invoke(it: String) {
        Timber.d("Closed Player error")
    }
}
