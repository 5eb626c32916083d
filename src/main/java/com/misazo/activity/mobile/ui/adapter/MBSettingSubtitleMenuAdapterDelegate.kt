package com.misazo.activity.mobile.ui.adapter

/** What MBSettingSubtitleMenuAdapter tells the screen that owns it. */
interface MBSettingSubtitleMenuAdapterDelegate {
    fun onSettingMenuItemSelected(position: Int)
}
