package com.misazo.activity.util

import android.content.Context
import com.misazo.activity.api.MonoMaxAPI
import timber.log.Timber

object NotificationInbox {

  var newMessageCount = 0
  /**
   * The callback runs only on success. On failure the count keeps its previous value and nothing
   * is called back.
   */
  fun refreshNewMessageCount(context: Context, callback: (count: Int) -> Unit) {
    Timber.d("Refreshing new message count")
    MonoMaxAPI.getNotificationUnreadCount(context, {
      newMessageCount = it
      Timber.d("new message count : " + newMessageCount )
      callback.invoke(newMessageCount)
    }, { code, message ->
      Timber.d("get new message count failed , code : " + code + ", message : " + message + " " )
    })
  }

  fun clear() {
    newMessageCount = 0
  }


}
