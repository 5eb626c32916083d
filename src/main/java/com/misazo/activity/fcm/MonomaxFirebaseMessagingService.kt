/*
 * Receives new Firebase Cloud Messaging registration tokens and sends each one to the server
 * through MonoMaxAPI, together with an empty string and the platform name "android". Both the
 * success and the failure callbacks only write a debug log line.
 */
package com.misazo.activity.fcm

import com.misazo.activity.api.MonoMaxAPI
import com.google.firebase.messaging.FirebaseMessagingService
import timber.log.Timber

class MonomaxFirebaseMessagingService : FirebaseMessagingService() {

  companion object {
    val TAG = "MonomaxFirebaseMessagingService"
  }


  override fun onNewToken(token: String) {
    super.onNewToken(token)

    Timber.d("sending fcm token to server : $token")

    MonoMaxAPI.postPushNotificationTokenToServer(
        token,
        "",
        "android",
        ::onPostPushNotificationTokenToServerSuccess,
        ::onPostPushNotificationTokenToServerFailed)
  }


  internal fun onPostPushNotificationTokenToServerSuccess() {
    Timber.d("post push token success")
  }

  internal fun onPostPushNotificationTokenToServerFailed(code: Int, message: String) {
    Timber.d("post push token failed , code : $code , message : $message")
  }

} // end class
