/*
 * Extends Android's CountDownTimer, ticking every 1000 ms for deadline milliseconds and writing
 * the time left into the three countdown views of the match-detail activity. On finish it switches
 * that activity's labels to the live state and points the match button at the TV sport player.
 */
package com.misazo.activity.tv.ui

import android.os.CountDownTimer
import android.view.View
import androidx.core.content.ContextCompat
import com.misazo.activity.R
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.sport.data.model.detail.MatchDetailResponse

/**
 * Counts the match detail's hours, minutes and seconds down to kick-off; at kick-off the match
 * shows as live and its button opens the live stream.
 */
class CountdownTimer(
    deadline: Long,
    private val activity: TVSportEPLMatchDetailActivity,
    private val response: MatchDetailResponse
) : CountDownTimer(deadline, 1000) {

    /**
     * The seconds left are split into hours, minutes and seconds. For example, 3,725,000 ms gives
     * 3725 s, shown as "01", "02", "05". Hours are not wrapped at 24, so 90,000 s shows "25".
     */
    override fun onTick(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000
        activity.mCountdownHoursTextView.text = "%02d".format(seconds / 3600)
        activity.mCountdownMinutesTextView.text = "%02d".format(seconds / 60 % 60)
        activity.mCountdownSecondTextView.text = "%02d".format(seconds % 60)
    }

    override fun onFinish() {
        // Stops here when the activity is finishing or destroyed, since the timer can end after
        // the activity has gone.
        if (activity.isFinishing || activity.isDestroyed) return
        activity.mTitleTextView.visibility = View.GONE
        activity.mMatchDateTextView.visibility = View.GONE
        activity.mMatchLiveTextView.visibility = View.VISIBLE
        activity.mMatchButton.setTextColor(ContextCompat.getColor(activity, R.color.white))
        activity.mMatchButton.setOnClickListener {
            // A missing match id is sent as 0.
            TVMonomaxPlayerActivity.startTVSportPlayerActivity(activity, response.data?.id ?: 0, "live")
        }
    }
}
