/*
 * Wraps a single ProfileElement under data, which itself is non-nullable.
 */
package com.misazo.activity.api.model

data class ProfileResponse(
    val data: ProfileElement
)
