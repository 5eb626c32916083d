/*
 * Wraps a nullable list of DevicesData, so a null list and an empty list are distinct states.
 */
package com.misazo.activity.api.model

data class DevicesResponse(
    val data: List<DevicesData>?
)
