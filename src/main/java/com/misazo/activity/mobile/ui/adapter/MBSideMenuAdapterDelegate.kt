package com.misazo.activity.mobile.ui.adapter

/** What MBSideMenuAdapter tells the screen that owns it. */
interface MBSideMenuAdapterDelegate {
    fun onSideMenuItemSelected(position: Int)
}
