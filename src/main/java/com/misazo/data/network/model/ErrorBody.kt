package com.misazo.data.network.model

import com.google.gson.annotations.SerializedName

/** The JSON body of a refused request: a message and the error the screens show. */
data class ErrorBody(
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("error")
    val error: ErrorData? = null
)
