/*
 * Carries an unread count that may be null, which is distinct from zero.
 */
package com.misazo.activity.api.model

data class InboxUnreadCountData(val count:Int?)
