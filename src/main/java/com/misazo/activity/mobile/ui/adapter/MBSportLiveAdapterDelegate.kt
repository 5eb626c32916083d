package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.SportHomeElement

/**
 * Gets the match row that was tapped, and whether the list shows live matches.
 */
interface MBSportLiveAdapterDelegate {
    fun onLiveMatchClicked(sportHomeElement: SportHomeElement, isLive: Boolean)
}
