/*
 * Handles the login call's result. On HTTP 200 it stores the returned member id in the shared
 * Config and hands the parsed body to the success callback. On any other status it reads the raw
 * error body and builds an AuthResponse only when that JSON carries a permanent deletion date. It
 * then reports the status with a localized message.
 */
package com.misazo.activity.api

import android.content.Context
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.AuthResponse
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import kotlin.io.readText

class LoginCallback(private val failedCallBack: (Int, String, AuthResponse?) -> Unit,
                    private val context: Context,
                    private val successCallBack: (data: AuthResponse?) -> Unit) : Callback<AuthResponse> {
    override fun onFailure(call: Call<AuthResponse>, t: Throwable) {
        Timber.d("Login failed : $t")
        failedCallBack(0, t.localizedMessage ?: "", null)
    }

    override fun onResponse(call: Call<AuthResponse>, response: Response<AuthResponse>) {
        val resBody =  response.body()
        Timber.d("response raw : ${response.raw()}")
        Timber.d("response code : ${response.code()}, string : ${response.body()}")
        Timber.d("login response  : $resBody")
        if (response.code() == 200) {
            var memberId: Int? = null
            memberId = resBody?.data?.member_id
            // Only a present member id is saved, so a 200 without one still reaches the success
            // callback and leaves the stored id unchanged.
            if (memberId != null) {
                val config = Config.getInstance(context)
                config.memberId = memberId.toString()
                config.savePersistence()
            }
            successCallBack(resBody)
        }
        else {
            val error = response.errorBody()?.charStream()?.readText() ?: ""
            var authError: AuthResponse? = null

            // Empty or non-JSON error text falls back to an empty object, so the checks below see
            // no fields instead of throwing.
            val jsonObject = try { JSONObject(error) } catch (e: JSONException) { JSONObject() }

            // isNull is also true for an absent key, so authError stays null unless the server
            // sent this field.
            if(!jsonObject.isNull("permanent_delete_at")) {
                val message = jsonObject.getString("message")
                val permanentDeleteAt = jsonObject.getString("permanent_delete_at")
                authError = AuthResponse(null, null, message, null, permanentDeleteAt)
            }

            // show custom error message according to error code : 401
            if(response.code() == 401)
            failedCallBack(response.code(), context.getString(R.string.tv_login_result_invalid_login_or_password), authError)
            else {
                // Non-401 errors get a generic message, and the third argument prefers the
                // deletion info before falling back to the parsed body.
                failedCallBack(response.code(), context.getString(R.string.tv_login_result_cant_login), authError ?: resBody)
            }
        }
    }

}
