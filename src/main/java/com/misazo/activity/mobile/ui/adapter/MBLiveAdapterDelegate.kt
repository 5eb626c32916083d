package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.LiveHomeChannel

/** What MBLiveAdapter tells the screen that owns it. */
interface MBLiveAdapterDelegate {
    fun onChannelSelect(channel: LiveHomeChannel, selectedPosition: Int)
}
