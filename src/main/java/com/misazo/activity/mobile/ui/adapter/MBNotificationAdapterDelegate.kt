package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.InboxItem

/** What MBNotificationAdapter tells the screen that owns it. */
interface MBNotificationAdapterDelegate {
    fun onNotificationClicked(inboxItem: InboxItem)
}
