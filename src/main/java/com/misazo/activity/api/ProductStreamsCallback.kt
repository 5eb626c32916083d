/*
 * Delivers a product stream's metadata from the stream call, or a status code and a localized
 * error message when it cannot. Every failure goes through the one failure callback, and transport
 * errors are mapped to 400.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.R
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.api.model.StreamResponse
import java.net.HttpURLConnection
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class ProductStreamsCallback(private val failedCallBack: (Int, String) -> Unit, private val context: Context, private val successCallBack : (data : StreamMeta) -> Unit  ) : Callback<StreamResponse> {
    override fun onFailure(call: Call<StreamResponse>, t: Throwable) {
        Timber.d("get product stream failed : $t")
        // A transport error has no HTTP status, so it is reported as 400 with the bad-request text
        // whatever the throwable's kind.
        failedCallBack(HttpURLConnection.HTTP_BAD_REQUEST, context.getString(R.string.api_status_400_bad_request))
    }

    override fun onResponse(call: Call<StreamResponse>, response: Response<StreamResponse>) {
        Timber.d("Get product stream success")
        val body = response.body()
        val code = response.code()
        when {
            // Any non-200 status, missing body or missing data takes this branch with the real
            // status code. For example, a 200 with null data reports 200 with the unknown-error
            // text.
            code != 200 || body == null || body.data == null -> {
                Timber.d("failed, code is not 200 or body is null")
                failedCallBack(code, context.getString(R.string.api_status_unkown_error))

            }
            else -> {
                Timber.d("success , returning : ")
                successCallBack(body!!.data!!)
            }
        }
    }
}
