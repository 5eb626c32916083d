package com.misazo.activity.tv.adapter

import com.misazo.activity.api.model.DevicesData

/** What TVDevicesAdapter tells the screen that owns it. */
interface TVDevicesAdapterDelegate {
    fun onRemoveClicked(devicesData: DevicesData)
}
