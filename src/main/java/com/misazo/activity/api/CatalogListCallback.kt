/*
 * Adapts a Retrofit catalog-list call to two plain callbacks: the product list on success, or a
 * code and message on failure. Transport errors report code 0 with the throwable's text, and
 * non-200 statuses pass the server status and message through.
 */
package com.misazo.activity.api

import com.misazo.activity.api.model.CatalogListResponse
import com.misazo.activity.api.model.ProductElement
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class CatalogListCallback(private val failedCallback: (Int, String) -> Unit, private val successCallBack: (data : List<ProductElement>) -> Unit) : Callback<CatalogListResponse> {
    override fun onFailure(call: Call<CatalogListResponse>, t: Throwable) {
        Timber.d("catalog list failed : $t")
        failedCallback(0, t.toString())
    }

    override fun onResponse(call: Call<CatalogListResponse>, response: Response<CatalogListResponse>) {

        Timber.d("catalog list success ,code : ${response.code()}, raw : ${response.raw()}")
        if(response.code() == 200) {

            when {
                response.body() == null -> failedCallback(0, "Body is null")
                // A 200 with a missing body or a missing data list is still a failure, reported
                // with code 0 and the same text for both cases.
                response.body()?.data == null -> failedCallback(0, "Body is null")
                else -> successCallBack(response.body()!!.data!!)
            }

        }
        else {
            failedCallback(response.code(), response.message())
        }
    }

}
