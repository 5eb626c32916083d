/*
 * Adds the view to the player's overlay frame, if that frame exists.
 */
package com.misazo.player.presentation.tv.player

import android.widget.ImageView

fun TVMonomaxPlayerActivity.showOverlay(overlayView: ImageView) {
    playerView.overlayFrameLayout?.addView(overlayView)
}
