/*
 * Passes the whole search-options response to the success callback, or a code and message to the
 * failure callback. A failed host lookup gets the localized no-internet text, and other transport
 * errors report code 0 with the throwable's text.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.R
import com.misazo.activity.api.model.SearchOptionsResponse
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class SearchOptionsCallback(val failedCallBack: (Int,String) -> Unit,
                            val context: Context, val successCallBack : (data : SearchOptionsResponse) -> Unit) : Callback<SearchOptionsResponse> {
    override fun onFailure(call: Call<SearchOptionsResponse>, t: Throwable) {
        Timber.d("Get search options failed ")
        // UnknownHostException is thrown when the host name cannot be resolved, which is typical
        // when the device is offline.
        if (t is UnknownHostException) {
            failedCallBack(0, context.getString(R.string.no_internet_notification))
        }
        else {
            failedCallBack(0, t.toString())
        }
    }

    override fun onResponse(call: Call<SearchOptionsResponse>, response: Response<SearchOptionsResponse>) {
        Timber.d("on response : ${response.code()}")
        val body = response.body()
        // The early return keeps non-200 statuses away from the body checks, and the message
        // carries the status, e.g. "code : 500".
        if(response.code() != 200) {
            failedCallBack(response.code(), "Failed to get search option, code : ${response.code()}")
            return
        }
        when {
            body == null -> failedCallBack(response.code(), "Body is null")
            body != null -> successCallBack(body)
        }
    }

}
