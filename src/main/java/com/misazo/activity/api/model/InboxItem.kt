/*
 * Describes one inbox message with subject, text, received time, new flag and optional target.
 */
package com.misazo.activity.api.model

data class InboxItem(
    val subject: String?,
    val message: String?,
    val received_at: String?,
    val is_new: Boolean?,
    val image_url: String?,
    val target: InboxTarget?
)
