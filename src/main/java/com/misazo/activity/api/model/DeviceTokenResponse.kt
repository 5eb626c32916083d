/*
 * Wraps an optional DeviceTokenElement in data, and either level may be null.
 */
package com.misazo.activity.api.model

data class DeviceTokenResponse(
    var data: DeviceTokenElement?
)
