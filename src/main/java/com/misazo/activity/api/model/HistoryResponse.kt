package com.misazo.activity.api.model

/**
 * The account's watch history.
 */
data class HistoryResponse(
    val data: List<HistoryElement>?
)
