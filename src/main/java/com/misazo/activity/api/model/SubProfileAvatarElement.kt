package com.misazo.activity.api.model

/**
 * An avatar a sub-profile can take.
 */
data class SubProfileAvatarElement(
    val id: Int?,
    val image_url: String?
)
