/*
 * Releases the given player; being suspend, it needs a coroutine caller.
 */
package com.misazo.player.presentation.mobile.component

import androidx.media3.exoplayer.ExoPlayer

suspend fun releasePlayerOnSurface(mediaPlayer: ExoPlayer) {
    mediaPlayer.release()
}
