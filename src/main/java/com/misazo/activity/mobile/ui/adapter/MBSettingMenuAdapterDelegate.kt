package com.misazo.activity.mobile.ui.adapter

/** What MBSettingMenuAdapter tells the screen that owns it. */
interface MBSettingMenuAdapterDelegate {
    fun onSettingMenuItemSelected(position: Int)
}
