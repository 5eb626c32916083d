package com.misazo.data.network.model

/** A failed request: what was thrown, and the error body the server sent with it, if any. */
data class ErrorModel(
    val exception: Exception,
    val body: ErrorBody? = null
)
