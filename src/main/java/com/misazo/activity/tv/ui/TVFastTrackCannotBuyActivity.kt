/*
 * Shows the message from the "kMessage" extra on the fast-track layout and closes when its OK
 * button is pressed.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.misazo.activity.R

/** Tells why an episode cannot be bought yet: the message in "kMessage". */
class TVFastTrackCannotBuyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_fast_track)
        // When the extra is missing, the text view is left empty.
        findViewById<TextView>(R.id.tv_fast_track_message_text_view).text = intent.getStringExtra("kMessage")
        findViewById<Button>(R.id.tv_fast_track_ok_button).setOnClickListener { finish() }
    }
}
