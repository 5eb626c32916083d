package com.misazo.data.network.model

import com.google.gson.Gson
import retrofit2.HttpException

/** Runs one API call and turns its outcome into a ResultState: the body, or the error with its body. */
class ApiCallHandling {
    suspend fun <T> execute(call: suspend () -> T): ResultState<T> = try {
        ResultState.Success(call())
    } catch (ex: HttpException) {
        val body = try {
            Gson().fromJson(ex.response()?.errorBody()?.string(), ErrorBody::class.java)
        } catch (parse: Exception) {
            null
        }
        ResultState.Failed(ErrorModel(ex, body))
    } catch (ex: Exception) {
        ResultState.Failed(ErrorModel(ex))
    }
}
