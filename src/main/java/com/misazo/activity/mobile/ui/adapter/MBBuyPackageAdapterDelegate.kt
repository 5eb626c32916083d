package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.PackageElement

/** What MBBuyPackageAdapter tells the screen that owns it. */
interface MBBuyPackageAdapterDelegate {
    fun onPackageSelected(packageElement: PackageElement)
}
