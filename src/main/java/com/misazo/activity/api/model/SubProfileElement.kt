package com.misazo.activity.api.model

/**
 * A sub-profile of the account.
 */
data class SubProfileElement(
    val id: Int?,
    val name: String?,
    val avatar_url: String?,
    val is_kid: Boolean?,
    val template_id: Int?
)
