package com.misazo.activity.tv.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.misazo.activity.R

/**
 * Fast track is bought on the phone: this screen shows a QR code of the purchase page for the
 * episode in "kEpisodeID" ("unlimited" for the unlimited add-on).
 */
class TVFastTrackQRActivity : Activity() {
    companion object {
        const val FAST_TRACK_URL = "https://www.streaming.example/fasttrack?episode="
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_fast_track)
        findViewById<TextView>(R.id.tv_fast_track_message_text_view).setText(R.string.fast_track_scan_to_buy)
        val bitMatrix = QRCodeWriter().encode(FAST_TRACK_URL + intent.getStringExtra("kEpisodeID"), BarcodeFormat.QR_CODE, 512, 512)
        val bmp = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.RGB_565)
        for (x in 0 until bitMatrix.width) {
            for (y in 0 until bitMatrix.height) {
                bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
            }
        }
        findViewById<ImageView>(R.id.tv_fast_track_qr_image_view).apply {
            setImageBitmap(bmp)
            visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.tv_fast_track_ok_button).setOnClickListener { finish() }
    }
}
