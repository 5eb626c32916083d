/*
 * Holds one date's live program entries; the items list may be null.
 */
package com.misazo.activity.api.model

data class LiveProgramData (
        val date: String,
        val items: List<LiveProgramElement>?
)
