package com.misazo.data.network.model

/** The state of a request: under way, answered (response may be null), or failed with its error. */
sealed class ResultState<out T> {
    object Loading : ResultState<Nothing>()
    data class Success<out T>(val response: T?) : ResultState<T>()
    data class Failed(val errorModel: ErrorModel) : ResultState<Nothing>()
}
