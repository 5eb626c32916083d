package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.Config
import com.misazo.activity.api.model.AcceptConsentFormBody
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.api.model.CheckConsentResponse
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.PostPushNotificationBody
import com.misazo.activity.api.model.RefreshBody
import com.misazo.activity.api.model.ThreeBBLoginBody
import com.misazo.activity.util.AppLanguage
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * The screens' way to the API: each call sends one MonoMaxService request with the account's
 * headers and answers through two lambdas. Success gets the body of a 2xx reply; failure gets the
 * HTTP status (0 when none came back) and the server's message.
 */
object MonoMaxAPI {

    private val service: MonoMaxService
        get() = MonoMaxService.getRemoteConfigServiceInstance()

    private fun config(context: Context?): Config =
        if (context != null) Config.getInstance(context) else Config.instanceRef

    private fun authorization(context: Context?) = "Bearer " + (config(context).accessToken ?: "")

    private fun userAgent(context: Context?) = config(context).userAgent

    private fun language() = AppLanguage.getISO2AppLanguage()

    /** The selected sub-profile, or null (no header) for the main profile. */
    private fun subProfile(context: Context?): Int? = config(context).selectedSubProfileID.takeIf { it != 0 }

    private fun errorMessage(response: Response<*>): String {
        val error = response.errorBody()?.string()
        return try {
            JSONObject(error ?: "").optString("message", response.message())
        } catch (ex: Exception) {
            response.message()
        }
    }

    private fun <T> enqueue(call: Call<T>, success: (T) -> Unit, failed: (Int, String) -> Unit) {
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    success(body)
                } else {
                    failed(response.code(), errorMessage(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                Timber.d("${call.request().url} failed : $t")
                failed(0, t.localizedMessage ?: "")
            }
        })
    }

    //region Auth
    fun refreshAuth(refreshToken: String, success: (AuthResponse?) -> Unit, failed: (String?) -> Unit) {
        enqueue(service.refreshAuth(RefreshBody(refreshToken), userAgent(null)), success) { _, message -> failed(message) }
    }

    fun login3BB(context: Context, token: String, success: (AuthResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.login3BB(ThreeBBLoginBody(token), userAgent(context), language()), success, failed)
    }

    fun login3BBBox(context: Context, token: String, success: (AuthResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.login3BBBox(ThreeBBLoginBody(token), userAgent(context), language()), success, failed)
    }

    fun checkConsent(context: Context, success: (CheckConsentResponse?) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.checkConsent(authorization(context), userAgent(context), language()), success, failed)
    }

    fun postAcceptConsent(context: Context, version: Int, success: () -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.acceptConsent(authorization(context), userAgent(context), language(), AcceptConsentFormBody(version)), { success() }, failed)
    }

    fun postPushNotificationTokenToServer(token: String, deviceId: String, platform: String, success: () -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.postRegisterPushNotification(authorization(null), userAgent(null), language(), subProfile(null),
            PostPushNotificationBody(token, deviceId, platform)), { success() }, failed)
    }
    //endregion

    //region Feeds
    fun getHomeFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getHomeFeed(authorization(context), userAgent(context), language(), subProfile(context) ?: 0), success, failed)
    }

    fun getHomeMovieFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getHomeMovieFeed(authorization(context), userAgent(context), language()), success, failed)
    }

    fun getHomeSeriesFeed(context: Context, success: (HomeResponse) -> Unit, failed: (Int, String) -> Unit) {
        enqueue(service.getHomeSeriesFeed(authorization(context), userAgent(context), language()), success, failed)
    }
    //endregion
}
