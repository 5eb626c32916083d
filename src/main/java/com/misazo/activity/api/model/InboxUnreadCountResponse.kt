/*
 * Wraps the unread-count data in a nullable field, so reading count needs two null checks.
 */
package com.misazo.activity.api.model

data class InboxUnreadCountResponse(val data:InboxUnreadCountData?)
