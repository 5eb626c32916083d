package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.misazo.activity.tv.ui.auth.TVQRLoginActivity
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
        findViewById<ImageView>(R.id.tv_fast_track_qr_image_view).apply {
            setImageBitmap(TVQRLoginActivity.qrBitmap(FAST_TRACK_URL + intent.getStringExtra("kEpisodeID")))
            visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.tv_fast_track_ok_button).setOnClickListener { finish() }
    }
}
