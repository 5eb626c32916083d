package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.UpcomingData

/** What MBUpcomingAdapter tells the screen that owns it. */
interface MBUpcomingAdapterDelegate {
    fun onInfoSelect(upcomingData: UpcomingData)
    fun onUpcomingClicked()
}
