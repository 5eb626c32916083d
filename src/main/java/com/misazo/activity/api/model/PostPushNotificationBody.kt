/*
 * Groups the token, device id and platform strings, none of which may be null.
 */
package com.misazo.activity.api.model

data class PostPushNotificationBody(
    val token: String,
    val device_id: String,
    val platform: String
)
