/*
 * Singleton no-argument callback whose only effect is logging a fixed debug line.
 */
package com.misazo.activity.tv.ui

import timber.log.Timber

internal object TVPlayerActivityOnPauseSuccess : () -> Unit {
    override fun invoke() {
        Timber.d("Closed Player success")
    }
}
