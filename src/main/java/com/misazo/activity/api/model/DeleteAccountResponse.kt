package com.misazo.activity.api.model

/**
 * Result of the can-delete check and of the deletion.
 */
data class DeleteAccountResponse(
    val status: String?,
    val message: String?,
    val can_delete: Boolean?
)
