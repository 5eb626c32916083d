package com.misazo.activity.api.model

/**
 * The sub-profile to delete.
 */
data class DeleteSubProfileBody(
    val id: Int
)
