package com.misazo.activity.util

import android.app.Activity
import java.util.Date
import timber.log.Timber

/**
 * Calls goPrivate once privateCode is tapped digit by digit with no gap over three seconds; a
 * wrong digit restarts from the first.
 */
class PrivateTapStateMachine(var activity: Activity, var privateCode : String = "1212312121", var goPrivate: () -> Unit) {

  private var currentIndex : Int = 0
  private var currentTap : Date? = null
  private var lastTapTime : Date? = null
  companion object {
    const val INPUT_TIME_OUT_MILLIS = 3000 // 3 seconds
  }

  fun onTap(number: Int) {
    Timber.d("on tap : " + number)
    currentTap = Date();
    if (isTimeExpired()) {
      Timber.d("Time expired")
      reset()
    }
    this.lastTapTime = currentTap
    val expectedNumber = currentNumber()
    if (expectedNumber == number) {
      goNext()
    } else {
      // A wrong tap is not checked again as a first digit, so it cannot also start a new sequence.
      reset()
    }
  }

  private fun reset() {
    Timber.d("Resetting")
    currentIndex = 0
  }

  private fun currentNumber() : Int {
    var currentNumber = 0
    try {
      // An empty code makes this lookup throw, and the catch then expects 0.
      currentNumber = Character.getNumericValue(privateCode[currentIndex])
    } catch (ex : Exception) {
      Timber.d("Fail to get current number : " + ex)
    }
    Timber.d("current number : " + currentNumber)

    return currentNumber
  }

  private fun isTimeExpired() : Boolean {
    var isExpired = false;
    Timber.d("Calculating expired , current time : ${currentTap?.time},lastTap : ${lastTapTime?.time}")

    if (lastTapTime != null) {
      val difference = (currentTap?.time ?: 0L) - (lastTapTime?.time ?: 0L)
      Timber.d("millis diff : " + difference)
      if (difference > INPUT_TIME_OUT_MILLIS) {
        isExpired = true
      }
    }
    return isExpired
  }

  private fun goNext() {
    Timber.d("Number correct , going next")
    if (currentIndex + 1 == privateCode.length) {
      currentIndex = 0
      goPrivate.invoke()
      return
    }
    currentIndex += 1
  }


}
