/*
 * Wraps a single StreamMeta as the response body; it may be null.
 */
package com.misazo.activity.api.model

data class StreamResponse(
    val data: StreamMeta?
)
