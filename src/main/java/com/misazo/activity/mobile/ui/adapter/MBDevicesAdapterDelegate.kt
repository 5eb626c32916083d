package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.DevicesData

/** What MBDevicesAdapter tells the screen that owns it. */
interface MBDevicesAdapterDelegate {
    fun onRemoveClicked(devicesData: DevicesData)
}
