package com.misazo.activity.api.model

/**
 * An error the API explains with a title and a code.
 */
data class ErrorElement(
    val code: String?,
    val title: String,
    val message: String?
)
