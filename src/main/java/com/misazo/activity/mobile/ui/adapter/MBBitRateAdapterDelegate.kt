package com.misazo.activity.mobile.ui.adapter

/** What MBBitRateAdapter tells the screen that owns it. */
interface MBBitRateAdapterDelegate {
    fun onMaxHeightSet(maxHeight: Int)
}
