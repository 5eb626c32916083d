package com.misazo

import android.os.Looper
import com.misazo.activity.Config
import com.misazo.stub.ApiServer
import com.misazo.stub.ApiState
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The API stand-in shared by the tests of one sandbox, and the waiting that async calls need. */
object TestApi {
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("monomax.api.url", it.baseUrl()) }
    }

    fun state(): ApiState = server.state()

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads first. */
    fun awaitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** A new account on the stand-in, signed in on the app's Config as a sign-in would leave it. */
    fun signIn(consent: Int = state().consentVersion()): ApiState.Account {
        server
        val account = state().createAccount("viewer${System.nanoTime()}@example.com", null, "secret1", consent)
        val auth = state().issueTokens(account)
        Config.getInstance(RuntimeEnvironment.getApplication()).setNewAuthTokens(
            auth.get("access_token").asString, auth.get("refresh_token").asString, auth.get("expires_in").asLong)
        return account
    }
}
