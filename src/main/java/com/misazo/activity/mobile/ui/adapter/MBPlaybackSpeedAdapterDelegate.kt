package com.misazo.activity.mobile.ui.adapter

/** What MBPlaybackSpeedAdapter tells the screen that owns it. */
interface MBPlaybackSpeedAdapterDelegate {
    fun onSpeedSelected(newSpeed: Float)
}
