package com.misazo.activity.api.model

/** An episode's fast-track sale: whether this account can buy it now, and from when it is sold. */
data class FastTrackElement(
    val can_buy: Boolean?,
    val start_at: String?
)
