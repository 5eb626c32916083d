/*
 * Wraps a single message string, which may be null when absent.
 */
package com.misazo.activity.api.model

data class PostPushNotificationResponse(
    val message: String?
)
