/*
 * Turns a search-result call for popular titles into a product list or a failure message.
 * Transport errors pass the throwable's text, and every non-200 status gets one fixed text.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.SearchResultResponse
import kotlin.reflect.KFunction1
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * successCallBack is typed as a KFunction1, so callers must pass a function reference rather than
 * a lambda.
 */
class PopularTitleCallback(private val failedCallBack: (String) -> Unit, private val successCallBack : KFunction1<List<ProductElement>, Unit>)  : Callback<SearchResultResponse> {
    override fun onFailure(call: Call<SearchResultResponse>, t: Throwable) {
        Timber.d("Get popular keyword failed : $t")
        failedCallBack(t.toString())
    }

    override fun onResponse(call: Call<SearchResultResponse>, response: Response<SearchResultResponse>) {
        val body = response.body()
        if(response.code() == 200) {
            when {
                body == null -> failedCallBack("Body is null")
                // Null and empty data are both reported as failures, so the success path never
                // sees an empty list.
                body.data.isNullOrEmpty() -> failedCallBack("Body is null")
                else -> successCallBack(body.data!!)
            }
        }
        else {
            failedCallBack("failed to get popular keyword")
        }

    }

}
