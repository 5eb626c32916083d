package com.misazo.activity.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration

/** Tells a TV (Leanback) device from a phone or tablet. */
object DeviceChecker {
    fun isTV(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
                || context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
}
