/*
 * Removes the overlay view stored under scheduleId from the player's overlay frame and drops its
 * map entry.
 */
package com.misazo.player.presentation.tv.player

import android.widget.ImageView

fun TVMonomaxPlayerActivity.hideOverlay(scheduleId: Int) {
    val imageView = overlays[scheduleId] as ImageView?
    playerView.overlayFrameLayout?.removeView(imageView)
    overlays.remove(scheduleId)
}
