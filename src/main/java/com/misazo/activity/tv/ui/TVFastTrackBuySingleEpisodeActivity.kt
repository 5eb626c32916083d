package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement

/**
 * The fast-track offer for one episode ("kEpisodeElementJson"): buy this episode or the unlimited
 * add-on. Both are bought on the phone through TVFastTrackQRActivity.
 */
class TVFastTrackBuySingleEpisodeActivity : Activity() {
    companion object {
        const val kEpisodeElementJson = "kEpisodeElementJson"
        const val kMode = "kMode"

        /** Set when an episode was bought, for the episode list to show once, with its number. */
        var shouldShowBuyEpisodeSuccess = false
        var episodeSuccessNumber = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_fast_track)
        val episode = Gson().fromJson(intent.getStringExtra(kEpisodeElementJson), EpisodeElement::class.java)
        findViewById<TextView>(R.id.tv_fast_track_message_text_view).text =
            getString(R.string.fast_track_buy_episode, episode?.title ?: "")
        findViewById<Button>(R.id.tv_fast_track_buy_episode_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                startActivity(Intent(this@TVFastTrackBuySingleEpisodeActivity, TVFastTrackQRActivity::class.java)
                    .putExtra("kEpisodeID", episode?.id.toString()))
            }
        }
        findViewById<Button>(R.id.tv_fast_track_buy_unlimited_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                startActivity(Intent(this@TVFastTrackBuySingleEpisodeActivity, TVFastTrackBuyUnlimitedActivity::class.java)
                    .putExtras(intent))
            }
        }
        findViewById<Button>(R.id.tv_fast_track_ok_button).setOnClickListener { finish() }
    }
}
