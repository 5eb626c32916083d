package com.misazo.activity.api.model

/**
 * A sub-profile to add or change; id is null when adding.
 */
data class SubProfileBody(
    val id: Int?,
    val name: String,
    val is_kid: Boolean,
    val template_id: Int
)
