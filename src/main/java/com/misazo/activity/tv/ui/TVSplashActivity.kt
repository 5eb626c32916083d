/*
 * Routes the TV app's start. onCreate only records a product-detail deep link for later. Each
 * onResume applies the saved language and then takes one of three paths: a set-top-box token
 * login, a token refresh for a signed-in account, or straight to the main tabs. Both sign-in paths
 * end in checkConsent, which opens the newer-consent screen or the main tabs. The failure paths
 * shown here all end at the main tabs, and both destinations clear the task.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.misazo.activity.api.AuthRefreshHandler
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.api.model.CheckConsentResponse
import com.misazo.activity.util.AppLanguage
import com.misazo.activity.util.DeferredDeepLink
import com.misazo.activity.util.DeferredDeepLinkMode
import timber.log.Timber

/**
 * The TV start. It signs in with a partner set-top-box token when one is handed over ("token"),
 * refreshes the tokens of a signed-in account and checks its consent, keeps a product deep link
 * for the main tabs, then opens TVConsentAcceptNewer when a newer consent waits, else
 * TVMainTabsActivity. A signed-out viewer goes straight to the main tabs.
 */
class TVSplashActivity : AppCompatActivity() {

    companion object {
        const val kToken = "token"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_splash)
        handleDeepLink(intent?.data)
    }

    override fun onResume() {
        super.onResume()
        AppLanguage.setApplicationLocale(this, Config.getInstance(this).selectedLanguageElement)
        val token = intent?.getStringExtra(kToken)
        if (!token.isNullOrEmpty()) {
            // The token is removed once it is read, so a later resume does not log in with it
            // again and follows the signed-in path instead.
            intent.removeExtra(kToken)
            MonoMaxAPI.login3BBBox(this, token, ::onLoginSTBSuccess, ::onLoginSTBFailed)
        } else if (Config.getInstance(this).isLogIn) {
            refreshAuth()
        } else {
            gotoMainTabs()
        }
    }

    private fun handleDeepLink(uri: Uri?) {
        // Only a URI whose last path segment is an integer counts. For example, a path ending in
        // /detail/123 stores product 123 as pending, while a path without "detail" in any letter
        // case is ignored.
        val productId = uri?.lastPathSegment?.toIntOrNull() ?: return
        if (uri.toString().contains("detail", true)) {
            DeferredDeepLink.setPending(DeferredDeepLinkMode.ProductDetail, productId)
        }
    }

    private fun onLoginSTBSuccess(authResponse: AuthResponse?) {
        val data = authResponse?.data
        // A reply without data is handled as a failed login with code 0.
        if (data == null) {
            onLoginSTBFailed(0, getString(R.string.login_failed))
            return
        }
        // The new tokens are stored before checkConsent runs, so the consent call goes out with
        // them.
        Config.getInstance(this).setNewAuthTokens(data.access_token, data.refresh_token, data.expires_in)
        checkConsent()
    }

    private fun onLoginSTBFailed(code: Int, message: String) {
        Timber.d("STB login failed, code : $code, message : $message")
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show()
        gotoMainTabs()
    }

    private fun refreshAuth() {
        val refreshHandler = AuthRefreshHandler(this)
        // When no refresh is needed, the stored tokens are used as they are.
        if (refreshHandler.shouldRefreshAuth()) {
            refreshHandler.refreshAuth({ checkConsent() }, {
                // The tokens can no longer be renewed: the viewer continues signed out.
                Config.getInstance(this).logOut()
                gotoMainTabs()
            })
        } else {
            checkConsent()
        }
    }

    private fun checkConsent() {
        MonoMaxAPI.checkConsent(this, ::onCheckConsentSuccess) { code, message ->
            Timber.d("Check consent failed, code : $code, message : $message")
            gotoMainTabs()
        }
    }

    private fun onCheckConsentSuccess(response: CheckConsentResponse?) {
        val accepted = response?.accepted
        // A missing current version counts as 0. For example, accepted 2 and current 3 open the
        // consent screen with version 3, as does a null accepted. Accepted 3 and current 3 go to
        // the main tabs, and a null response also goes to the main tabs.
        val current = response?.current ?: 0
        if (response != null && (accepted == null || accepted < current)) {
            val intent = Intent(this, TVConsentAcceptNewer::class.java)
                .putExtra("kNewConsentUrl", response.url)
                .putExtra("kAcceptVersion", current)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            return
        }
        gotoMainTabs()
    }

    private fun gotoMainTabs() {
        val intent = Intent(this, TVMainTabsActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
