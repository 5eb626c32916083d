/*
 * Holds one nullable token, and var lets it be reassigned after construction.
 */
package com.misazo.activity.api.model

data class DeviceTokenElement(
    var token: String?
)
