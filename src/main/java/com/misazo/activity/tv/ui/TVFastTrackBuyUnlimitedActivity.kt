package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.misazo.activity.R

/** The unlimited fast-track add-on, bought on the phone through TVFastTrackQRActivity. */
class TVFastTrackBuyUnlimitedActivity : Activity() {
    companion object {
        /** Set when the add-on was bought, for the episode list to show once. */
        var shouldShowBuyUnlimitedSuccessBadge = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_fast_track)
        findViewById<TextView>(R.id.tv_fast_track_message_text_view).setText(R.string.fast_track_buy_unlimited)
        findViewById<Button>(R.id.tv_fast_track_buy_unlimited_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                startActivity(Intent(this@TVFastTrackBuyUnlimitedActivity, TVFastTrackQRActivity::class.java)
                    .putExtra("kEpisodeID", "unlimited"))
            }
        }
        findViewById<Button>(R.id.tv_fast_track_ok_button).setOnClickListener { finish() }
    }
}
