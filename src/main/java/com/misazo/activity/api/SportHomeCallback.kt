/*
 * Forwards the sport home response to the success callback, or a code plus the localized
 * sport-home failure text to the failure callback.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.R
import com.misazo.activity.api.model.SportHomeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SportHomeCallback(private val failedCallback: (Int, String) -> Unit, private val context: Context, private val successCallBack : (data: SportHomeResponse) -> Unit) : Callback<SportHomeResponse> {
    override fun onFailure(call: Call<SportHomeResponse>, t: Throwable) {
        Timber.d("Get sport home failed : $t")
        // Transport errors use code 0 and the throwable's localized message, or an empty string
        // when it has none.
        failedCallback(0, t.localizedMessage ?: "")
    }

    override fun onResponse(call: Call<SportHomeResponse>, response: Response<SportHomeResponse>) {
        Timber.d("on sport home response ")
        val code = response.code()
        val body = response.body()
        when {
            response.code() != 200 -> failedCallback(code, context.getString(R.string.failed_to_get_sport_home))
            // A 200 with no body is reported with code 0 rather than 200, so callers cannot tell
            // it apart from a transport error by code alone.
            body == null -> failedCallback(0, context.getString(R.string.failed_to_get_sport_home))
            else-> successCallBack(body)
        }
    }
}
