package com.misazo.player.presentation.watermark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper

/**
 * Marks a live stream with the viewer's watermark token: once started, it shows the token over the
 * video for [SHOW_MS] every [PERIOD_MS], each showing under a new schedule id, until released.
 */
class WatermarkController(
    private var videoHeight: Int = 0,
    private var videoWidth: Int = 0,
    private val callback: WatermarkControllerCallback
) {
    private val handler = Handler(Looper.getMainLooper())
    private var token = ""
    private var label = ""
    private var scheduleId = 0

    fun setConfig(watermarkToken: String, applicationVersion: String, appVersionCode: String) {
        token = watermarkToken
        label = "$watermarkToken $applicationVersion/$appVersionCode"
    }

    fun setVideoSize(height: Int, width: Int) {
        videoHeight = height
        videoWidth = width
    }

    fun start() {
        if (token.isEmpty()) return
        handler.removeCallbacksAndMessages(null)
        handler.post(::showNext)
    }

    fun release() = handler.removeCallbacksAndMessages(null)

    private fun showNext() {
        val id = ++scheduleId
        callback.showOverlay(id, overlay(), VISIBILITY_RATIO)
        handler.postDelayed({ callback.hideOverlay(id) }, SHOW_MS)
        handler.postDelayed(::showNext, PERIOD_MS)
    }

    /** The label drawn faintly across a frame of the video's size (1920x1080 until one is known). */
    private fun overlay(): Bitmap {
        val width = if (videoWidth > 0) videoWidth else 1920
        val height = if (videoHeight > 0) videoHeight else 1080
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = Color.argb((255 * VISIBILITY_RATIO).toInt(), 255, 255, 255)
                textSize = height / 30f
            }
            Canvas(bitmap).drawText(label, width * 0.05f, height * 0.9f, paint)
        }
    }

    companion object {
        private const val SHOW_MS = 10_000L
        private const val PERIOD_MS = 60_000L
        private const val VISIBILITY_RATIO = 0.3f
    }
}
