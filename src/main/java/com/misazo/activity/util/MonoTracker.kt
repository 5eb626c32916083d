package com.misazo.activity.util

import android.content.Context
import org.json.JSONObject
import timber.log.Timber

/**
 * The Gen-A screens' analytics events. No analytics service is part of the app, so each event is
 * written to the log with its category, action, label and optional value.
 */
object MonoTracker {
    fun log(context: Context, category: MonoTrackerCategory, action: MonoTrackerAction, label: String, value: String? = null) {
        Timber.tag("MonoTracker").i("%s/%s label=%s value=%s", category.name, action.name, label, value)
    }

    /** The value of a PlaybackError event. */
    fun jsonStringForPlaybackErrorEvent(productId: Int, episodeId: Int, positionSeconds: Int, message: String): String =
        JSONObject().apply {
            put("product_id", productId)
            put("episode_id", episodeId)
            put("position", positionSeconds)
            put("message", message)
        }.toString()
}
