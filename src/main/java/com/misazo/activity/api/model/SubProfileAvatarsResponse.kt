package com.misazo.activity.api.model

/**
 * The avatars a sub-profile can take.
 */
data class SubProfileAvatarsResponse(
    val data: List<SubProfileAvatarElement>?
)
