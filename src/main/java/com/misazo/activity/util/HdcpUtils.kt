package com.misazo.activity.util

import android.content.Context
import android.media.MediaDrm
import com.misazo.activity.R
import java.util.UUID

/** The HDCP level that Widevine reports for the connected display, and the highest it supports. */
object HdcpUtils {
    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

    fun getHdcpStatus(context: Context): String = try {
        val mediaDrm = MediaDrm(WIDEVINE_UUID)
        try {
            context.getString(R.string.hdcp_status, mediaDrm.getPropertyString("hdcpLevel"), mediaDrm.getPropertyString("maxHdcpLevel"))
        } finally {
            mediaDrm.close()
        }
    } catch (e: Exception) {
        context.getString(R.string.hdcp_unknown)
    }
}
