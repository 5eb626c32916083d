package com.misazo.activity.util

import android.content.Context
import com.misazo.activity.R
import com.misazo.activity.api.model.ProgressElement
import timber.log.Timber

object MovieProgressUtil {

  val TAG = "MovieProgressUtil"
  fun getProgressPercentageInt(progressElement: ProgressElement): Int {
    // Example: second 30 of duration 120 gives 25. With no duration the divisor is 1, so the raw
    // second count is used.
    val progress =  ((progressElement.second?.toFloat() ?: 0f) / (progressElement.duration?.toFloat() ?: 1f) * 100).toInt()
    return progress
  }

  fun getProgressPercentageFloat(progressElement: ProgressElement) : Float {
    return ((progressElement.second?.toFloat() ?: 0f) / (progressElement.duration?.toFloat() ?: 1f))
  }

  fun getProgressRemainingMinutes(context: Context, progressElement: ProgressElement): String {

    val remainingSeconds = (progressElement.duration?: 0) - (progressElement.second?: 0)
    // Integer division drops partial minutes: 150 seconds left shows 2. A negative remainder shows
    // 0.
    val remainingMinutes = remainingSeconds / 60
    val remainingMinutesFormatted = if (remainingMinutes > 0) remainingMinutes else 0
    val minutesString = context.getString(R.string.minutes)

    Timber.d("duration  : " + progressElement.duration + ", seconds : " + progressElement.second
        + " , remaining : " + remainingSeconds + " , minutes : " + remainingMinutesFormatted)

    return "" + remainingMinutesFormatted + " " + minutesString

  }

}
