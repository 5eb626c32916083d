package com.misazo.activity.tv.customui

import com.misazo.activity.api.model.LiveHomeChannel

/** What ChannelImageCardView tells the screen that owns it. */
interface ChannelImageCardViewDelegate {
    fun onChannelImageCardViewSelected(liveHomeChannel: LiveHomeChannel)
}
