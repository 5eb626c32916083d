/*
 * Unwraps a pre-purchase verification reply into its data payload. Transport errors, non-200
 * statuses and a missing body or data all go to the failure lambda with a code and message.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.VerifyPrePurchaseData
import com.misazo.activity.api.model.VerifyPrePurchaseResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class VerifyPrePurchaseCallback(
    private val failedCallback: (Int, String) -> Unit,
    private val successCallBack: (VerifyPrePurchaseData) -> Unit
) : Callback<VerifyPrePurchaseResponse> {

    override fun onFailure(call: Call<VerifyPrePurchaseResponse>, t: Throwable) {
        Timber.d("Verify prepurchase failed : $t")
        // Code 0 means no HTTP status was received.
        failedCallback.invoke(0, t.toString())
    }

    override fun onResponse(
        call: Call<VerifyPrePurchaseResponse>,
        response: Response<VerifyPrePurchaseResponse>
    ) {
        if (response.code() == 200) {
            // Both the body and its data must be present, so the non-null assertion below holds.
            // Otherwise a 200 reply fails with code 0.
            if (response.body() != null && response.body()?.data != null) {
                successCallBack.invoke(response.body()?.data!!)
            } else {
                failedCallback.invoke(
                    0,
                    "Body is null"
                )
            }
        } else {
            // Non-200 statuses forward the HTTP code and reason phrase.
            failedCallback.invoke(response.code(), response.message())
        }
    }

}
