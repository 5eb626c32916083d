package com.misazo.activity.util

import android.content.Context
import android.media.MediaDrm
import com.misazo.activity.R

/** The HDCP level that Widevine reports for the connected display, and the highest it supports. */
object HdcpUtils {
    fun getHdcpStatus(context: Context): String = try {
        val mediaDrm = MediaDrm(Utils.WIDEVINE_UUID)
        try {
            context.getString(R.string.hdcp_status, mediaDrm.getPropertyString("hdcpLevel"), mediaDrm.getPropertyString("maxHdcpLevel"))
        } finally {
            mediaDrm.close()
        }
    } catch (e: Exception) {
        context.getString(R.string.hdcp_unknown)
    }
}
