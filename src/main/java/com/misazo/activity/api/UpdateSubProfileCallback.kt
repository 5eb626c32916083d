/*
 * Turns the Retrofit result of a sub-profile update into a failure lambda, which takes a code and
 * message, or a success lambda, which takes a non-null body. Both paths log the outcome.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.UpdateSubProfileResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import timber.log.Timber

class UpdateSubProfileCallback(
    private val failedCallback: (Int, String) -> Unit,
    private val successCallBack: (UpdateSubProfileResponse) -> Unit
) : Callback<UpdateSubProfileResponse> {

    override fun onFailure(call: Call<UpdateSubProfileResponse>, t: Throwable) {
        Timber.d("Update sub profile failed : $t")
        // Code 0 means no HTTP status was received, and the throwable's string form becomes the
        // message.
        failedCallback.invoke(0, t.toString())
    }

    override fun onResponse(
        call: Call<UpdateSubProfileResponse>,
        response: Response<UpdateSubProfileResponse>
    ) {
        Timber.d("on sub profile updated success")
        Timber.d("code : ${response.code()} , raw : ${response.raw()}")
        if (response.code() == 200) {
            val body = response.body()
            // A 200 reply with no body is reported as a failure with code 0, so the success lambda
            // never receives null.
            if (body == null) {
                failedCallback.invoke(
                    0,
                    "Body is null"
                )
            } else {
                successCallBack.invoke(body)
            }
        } else {
            // Other statuses pass the HTTP code and reason phrase through.
            failedCallback.invoke(response.code(), response.message())
        }
    }

}
