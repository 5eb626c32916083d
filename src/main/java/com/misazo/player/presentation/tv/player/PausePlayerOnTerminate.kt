/*
 * Pauses the player only if it is playing, and logs any exception instead of rethrowing it.
 */
package com.misazo.player.presentation.tv.player

import timber.log.Timber

fun TVMonomaxPlayerActivity.pausePlayerOnTerminate() {
    try {
        player?.apply {
                if (isPlaying) {
                    pause()
                }
            }
    } catch (e: Exception) {
        Timber.e(e, "Error while pausing player in onTerminate()")
    }
}
