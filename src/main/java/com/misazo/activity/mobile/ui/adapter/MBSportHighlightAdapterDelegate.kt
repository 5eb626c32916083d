package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.SportHomeElement

/** What MBSportHighlightAdapter tells the screen that owns it. */
interface MBSportHighlightAdapterDelegate {
    fun onHighlightElementClicked(sportHomeElement: SportHomeElement)
}
