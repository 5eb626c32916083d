/*
 * Checks whether the stored auth tokens need renewing and renews them through MonoMaxAPI, writing
 * the new values back into Config. shouldRefreshAuth compares config.tokenExpired against the
 * current time in epoch seconds. refreshAuth stores the caller's callbacks in fields, then starts
 * the API call, whose private handlers report the result through those fields.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.Config
import com.misazo.activity.api.model.AuthResponse
import java.util.Date
import timber.log.Timber

class AuthRefreshHandler(var context: Context) {
    val TAG = "AuthRefreshHandler"

    var successCallback: () -> Unit = {}
    var failedCallback: () -> Unit = {}

    companion object {
        /**
         * Refresh margin in seconds.
         */
        const val EXPIRE_THRESHOLD_SECONDS = 86400 // 1 Day
    }

    /**
     * Returns true when there is no refresh token, or when tokenExpired minus the current epoch
     * second is at most one day; for example, 90000 seconds left gives false, and exactly 86400
     * gives true.
     */
    fun shouldRefreshAuth(): Boolean {
        val config = Config.getInstance(context)
        if (config.refreshToken == null) return true

        val expiredTick = config.tokenExpired
        val nowTick = (Date().time / 1000)

        Timber.d("expiredTick : $expiredTick , now tick : $nowTick")

        val diff = expiredTick - nowTick
        Timber.d("diff : $diff")

        if (diff <= EXPIRE_THRESHOLD_SECONDS) {
            Timber.d("should refresh")
            return true
        }
        Timber.d("should not refresh")
        return false
    }

    /**
     * The callbacks are kept in fields so the asynchronous handlers can reach them, and a later
     * call replaces them. A missing refresh token fails at once, without any network call.
     */
    fun refreshAuth(successCallback: () -> Unit, failedCallback: () -> Unit) {
        this.successCallback = successCallback
        this.failedCallback = failedCallback
        val refreshToken = Config.getInstance(context).refreshToken

        if (refreshToken == null) {
            Timber.d("Error refresh token is null, can't refresh. Aborting!")
            failedCallback()
            return
        }

        Timber.d("Refreshing auth with refresh token : $refreshToken")

        MonoMaxAPI.refreshAuth(
            refreshToken,
            ::onRefreshSuccess,
            ::onRefreshFailed
        )
    }

    /**
     * A null response or null data ends in failedCallback. Otherwise all three token values are
     * saved with savePersistence before successCallback runs.
     */
    private fun onRefreshSuccess(response: AuthResponse?) {
        Timber.d("ON refresh success, auth response : $response")
        if (response != null && context != null) {
            val authData = response.data
            val config = Config.getInstance(context)

            if (authData == null) {
                Timber.d("Auth data is null, aborting")
                failedCallback()
                return
            }

            Timber.d("before refresh , access token : ${config.accessToken}, refresh token : ${config.refreshToken} , token expired : ${config.tokenExpired}")

            config.accessToken = authData.access_token
            config.refreshToken = authData.refresh_token
            config.tokenExpired = authData.expires_in
            config.savePersistence()

            Timber.d("After refresh , access token : ${config.accessToken}, refresh token : ${config.refreshToken} , token expired : ${config.tokenExpired}")

            successCallback()
        } else {
            Timber.d("Auth response is null , aborting")
            failedCallback()
        }
    }

    private fun onRefreshFailed(message: String?) {
        Timber.d("on refresh failed , message : $message")
        failedCallback()
    }

}
