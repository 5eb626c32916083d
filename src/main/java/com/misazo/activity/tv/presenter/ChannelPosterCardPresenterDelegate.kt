package com.misazo.activity.tv.presenter

import com.misazo.activity.api.model.LiveHomeChannel

/** What ChannelPosterCardPresenter tells the screen that owns it. */
interface ChannelPosterCardPresenterDelegate {
    fun onChannelClicked(homeChannel: LiveHomeChannel?)
    fun onChannelSelected(homeChannel: LiveHomeChannel?)
}
