package com.misazo.player.presentation.watermark

import android.graphics.Bitmap

/** What the watermark controller asks of the player that shows it. */
interface WatermarkControllerCallback {
    fun showOverlay(scheduleId: Int, overlay: Bitmap?, visibilityRatio: Float)
    fun hideOverlay(scheduleId: Int)
    fun onTerminate()
}
