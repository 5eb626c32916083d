/*
 * Wraps a possibly null list of per-date live program data.
 */
package com.misazo.activity.api.model

data class LiveProgramResponse(
        val data: List<LiveProgramData>?
)
