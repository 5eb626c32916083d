/*
 * Delivers the upcoming feed response to the success callback, or a code and message to the
 * failure callback. A failed host lookup gets the localized no-internet text and other transport
 * errors get the throwable's text, both with code 0.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.R
import com.misazo.activity.api.model.UpcomingResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class UpcomingCallback(private val failedCallback: (Int, String) -> Unit,
                       private val context: Context, private val successCallBack : (data : UpcomingResponse) -> Unit) : Callback<UpcomingResponse> {
    override fun onFailure(call: Call<UpcomingResponse>, t: Throwable) {
        Timber.d("Get upcoming feed failed : $t")
        if (t is UnknownHostException) {
            failedCallback(0, context.getString(R.string.no_internet_notification))
        }
        else {
            failedCallback(0, t.toString())
        }
    }

    override fun onResponse(call: Call<UpcomingResponse>, response: Response<UpcomingResponse>) {
        val body = response.body()
        if(response.code() != 200) {
            // Non-200 statuses stop here with the status in both the code and the message, so the
            // body checks below only run for a 200.
            failedCallback(response.code(), "Failed to get upcoming feed , code : ${response.code()}")
            return
        }
        when {
            // A 200 with no body is reported with code 200 and the text "Body is null".
            body == null -> failedCallback(response.code(), "Body is null")
            body != null -> successCallBack(body)
        }
    }

}
