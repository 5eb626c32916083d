/*
 * Holds a nullable list of inbox items together with a nullable next number.
 */
package com.misazo.activity.api.model

data class InboxData(val items: List<InboxItem>?, val next: Int?)
