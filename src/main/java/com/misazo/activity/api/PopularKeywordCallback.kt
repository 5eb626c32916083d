/*
 * Turns the popular-keyword call into a keyword list for the success callback or a plain message
 * for the failure callback. No status code is passed either way, and every non-200 status gets the
 * same text.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.KeywordElement
import com.misazo.activity.api.model.SearchPopularKeywordResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class PopularKeywordCallback(private val failedCallBack: (String) -> Unit, private val successCallBack: (data : List<KeywordElement>) -> Unit) : Callback<SearchPopularKeywordResponse> {
    override fun onFailure(call: Call<SearchPopularKeywordResponse>, t: Throwable) {
        Timber.d("Get popular keyword failed : $t")
        failedCallBack(t.toString())
    }

    override fun onResponse(call: Call<SearchPopularKeywordResponse>, response: Response<SearchPopularKeywordResponse>) {
        val body = response.body()
        if(response.code() == 200) {
            when {
                body == null -> failedCallBack("Body is null")
                // An empty list also counts as a failure, so the success callback only ever gets
                // at least one keyword.
                body.data.isNullOrEmpty() -> failedCallBack("Body is null")
                else -> successCallBack(body.data!!)
            }
        }
        else {
            failedCallBack("failed to get popular keyword")
        }

    }

}
