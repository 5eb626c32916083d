/*
 * Turns the Retrofit result of a QR-login device token request into two lambdas. Transport errors
 * and non-200 replies go to the failure lambda with a code and message. A 200 reply goes to the
 * success lambda.
 */
package com.misazo.activity.api

import android.content.Context

import com.misazo.activity.R
import com.misazo.activity.api.model.DeviceTokenResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class QRDeviceTokenCallback(
    private val failedCallback: (Int, String) -> Unit,
    private val successCallBack: (DeviceTokenResponse?) -> Unit,
    private val context: Context
) : Callback<DeviceTokenResponse> {

    override fun onFailure(call: Call<DeviceTokenResponse>, t: Throwable) {
        Timber.d("Failed to request device token for QR Login : $t")
        // Code 0 means no HTTP status was received. A null message becomes an empty string.
        failedCallback.invoke(0, t.localizedMessage ?: "")
    }

    override fun onResponse(
        call: Call<DeviceTokenResponse>,
        response: Response<DeviceTokenResponse>
    ) {
        val resp = response.body()
        // Only exactly 200 counts as success, and the body is passed on even when it is null. Any
        // other status gets the generic load-failed string.
        if (response.code() == 200) {
            successCallBack.invoke(resp)
        } else {
            failedCallback.invoke(
                response.code(),
                context.getString(R.string.general_load_failed)
            )
        }
    }

}
