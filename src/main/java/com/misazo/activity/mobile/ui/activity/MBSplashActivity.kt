/*
 * Launch screen that decides where the app goes next and collects any pending deep-link target on
 * the way. onCreate sends TV devices to the TV splash, sets up remote config and push
 * registration, and reads links from Facebook deferred app links, Firebase dynamic links, the
 * launch intent's data and notification extras; recognised targets are stored through
 * DeferredDeepLink.setPending. Each onResume then either opens onboarding or runs a chain: auth
 * refresh if needed, consent check, then three home feeds loaded one after another into DataCache,
 * ending at the main screen. A delayed fallback posted in onStart opens onboarding after one
 * minute unless onStop cancels it first.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.AuthRefreshHandler
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.MonoMaxService
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.api.model.CheckConsentResponse
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.cache.DataCache
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.util.AppLanguage
import com.misazo.activity.util.DeferredDeepLink
import com.misazo.activity.util.DeferredDeepLinkMode
import com.misazo.activity.util.DeviceChecker
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.facebook.applinks.AppLinkData
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.ktx.messaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import timber.log.Timber

class MBSplashActivity : AppCompatActivity(){
    /**
     * Created in onStart to hold the delayed onboarding fallback; onStop removes all of its
     * callbacks, so the fallback cannot fire once another screen has covered this one.
     */
    private var mHandler: Handler? = null

    /**
     * String form of the launch intent's data, or null when there is none; it picks the link
     * handler in onCreate and is afterwards only logged.
     */
    private var mLink: String? = null
    /**
     * Set to true only when a 3bb link carries a token; while true, onResume skips the login and
     * onboarding routing so that the 3bb login call alone decides the next screen.
     */
    private var mIs3BBLoginMode: Boolean = false

    /**
     * Assigned in onCreate after the TV check, so it stays null on the TV path and the safe calls
     * in loadRemoteConfig do nothing there.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before setContentView, so no phone layout is inflated; gotoTVSplash also
        // finishes this activity.
        if (DeviceChecker.isTV(this)) {
            if ("com.misazo.dtv".equals("com.misazo.dtv", true)) {
                gotoTVSplash()
                return
            }
        }
        setContentView(R.layout.activity_mb_splash)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        remoteConfig = Firebase.remoteConfig
        // With a 30 second minimum interval, the fetchAndActivate in each onResume reaches the
        // network at most once per window and otherwise serves cached values.
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = 30
        }
        remoteConfig?.setConfigSettingsAsync(configSettings)
        // The values in the XML resource apply until a fetch has been activated.
        remoteConfig?.setDefaultsAsync(R.xml.remote_config)

        // These three calls only start asynchronous work; their results arrive through listeners
        // after onCreate has returned.
        registerPushNotification()
        handleFacebookDeepLink()
        handleGoogleDeferredLink()
        if (intent != null) {
            if (intent.data != null) {
                mLink = intent.data.toString()
                if (!mLink.isNullOrEmpty() && mLink!!.contains(
                        "3bb", false)) {
                    val mIntent = getIntent()
                    handle3BBLoginDeepLink(mIntent)
                } else if (mLink != null && mLink!!.contains(
                        "monomax://",
                        false
                    )
                ) {
                    handleCustomScheme(getIntent())
                } else if (mLink != null && mLink!!.contains(
                        "monomax.me",
                        false
                    )
                ) {
                    handleCustomUrl(getIntent())
                } else if (mLink != null && mLink!!.contains(
                        "monomax.page.link/view?id=",
                        false)) {
                    handleGigaTVLink(getIntent())
                }
            } else {
                mLink = null
            }
        }
        // Extras are read whatever happened with the data, so a notification tap that carries both
        // is handled by both paths.
        intent?.extras?.also { bundle ->
            Timber.d("We got bundle : " + bundle)
            handleBundle(bundle)
        } ?: run {
            Timber.d("Bundle is null")
        }
        ViewUtil.setBlurBGForActivity(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The full-screen mode is reapplied every time the window regains focus.
        if (hasFocus) {
            ViewUtil.setFullScreenForActivity(this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (isFinishing) return
        // If the auth, consent and feed chain has not left this screen after TIMEOUT_MS (60000
        // ms), onboarding opens; reaching the main screen earlier stops this activity, and onStop
        // clears the pending call.
        mHandler = Handler()
        mHandler?.postDelayed({
            gotoOnboarding()
        }, TIMEOUT_MS)
    }

    override fun onStop() {
        mHandler?.removeCallbacksAndMessages(null)
        super.onStop()
    }

    /**
     * Runs on every resume, so the whole routing chain starts again, for example when the consent
     * screen closes and this activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (isFinishing) return
        animateLogo()
        loadRemoteConfig()
        initAppLanguage()
        Timber.d("mLink : " + mLink)
        if (!mIs3BBLoginMode) {
            Timber.d("Splash on resume")
            if (Config.getInstance(this).isLogIn) {
                refreshAuth()
            } else {
                gotoOnboarding()
            }
        } else {
            Timber.d("m link is not null or empty? : " + mLink)
        }
    }

    /**
     * AuthRefreshHandler decides whether the stored tokens need renewing; when it reports no need
     * the refresh is skipped and consent is checked at once, and only a failed refresh sends the
     * user to onboarding.
     */
    private fun refreshAuth() {
        Timber.d("checking refresh auth")
        val refreshHandler = AuthRefreshHandler(this)
        if (refreshHandler.shouldRefreshAuth()) {
            refreshHandler.refreshAuth({ onRefreshSuccess() }, { onRefreshFailed() })
        } else {
            checkConsent()
        }
    }

    fun onRefreshSuccess() {
        Timber.d("refresh success , loading home feed")
        checkConsent()
    }

    fun onRefreshFailed() {
        Timber.d("Refresh failed, goto login")
        gotoOnboarding()
    }

    private fun gotoOnboarding() {
        val intent = Intent(this, MBOnboardingActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes this activity from the task, which is why no finish()
        // call follows.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun gotoMainActivity() {
        // Wrapped in runOnUiThread so it can be called directly from the feed API callbacks.
        runOnUiThread {
            Intent(this, MBMainActivity::class.java).also { intent ->
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }
        }
    }

    private fun checkConsent() {
        Timber.d("Checking consent API ")
        MonoMaxAPI.checkConsent(
            this,
            { response -> onCheckConsentSuccess(response) },
            { code, message -> onCheckConsentFailed(code, message) }
        )
    }

    /**
     * A null response skips the check and goes to preloading. current defaults to 0, so accepted 2
     * with current 3 opens the consent screen with URL and version 3, accepted 3 with current 3
     * preloads, and a missing accepted value always opens the consent screen.
     */
    fun onCheckConsentSuccess(checkConsentResponse: CheckConsentResponse?) {
        Timber.d("check consent success : " + checkConsentResponse)
        checkConsentResponse?.let { response ->
            val accepted = response.accepted
            val current = response.current ?: 0
            Timber.d("current : " + current + " , accepted : " + accepted)
            if (accepted == null || accepted < current) {
                // we auto show accept newer here
                Timber.d("we need to accept new consent")
                val intent = Intent(this, MBConsentAcceptNewer::class.java).apply {
                    putExtra("kNewConsentUrl", response.url)
                    putExtra("kAcceptVersion", response.current)
                }
                // Returns without preloading; when the consent screen closes, onResume runs the
                // refresh and consent check again and proceeds to preloading once the accepted
                // version has caught up.
                startActivityForResult(intent, ACCEPT_CONSENT_REQUEST_CODE)
                return
            }
        }
        preloadHomeFeed()
    }

    fun onCheckConsentFailed(code: Int, message: String?) {
        Timber.d("Check consent failed  ,code : " + code + ",message : " + message)
        // A failed consent call does not block startup; loading goes on as if consent were up to
        // date.
        preloadHomeFeed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACCEPT_CONSENT_REQUEST_CODE) {
            Timber.d("we got result from activity")
        }
    }

    /**
     * First link of a strictly sequential chain: home, then movie, then series, then the main
     * screen. Each step starts only from the previous step's callback, success or failure.
     */
    private fun preloadHomeFeed() {
        MonoMaxAPI.getHomeFeed(
            this,
            { homeResponse -> onHomeFeedLoadSuccess(homeResponse) },
            { code, message -> onHomeFeedLoadFailed(code, message) }
        )
    }

    fun onHomeFeedLoadSuccess(homeResponse: HomeResponse?) {
        Timber.d("Preload home feed , success")
        DataCache.homeResponse = homeResponse
        preloadHomeMovieFeed()
    }

    fun onHomeFeedLoadFailed(code: Int, message: String?) {
        Timber.d("Preload home feed failed , code : " + code + ", message : " + message)
        // Clearing the entry on failure keeps the main screen from reading an older cached
        // response, and the chain carries on rather than stopping.
        DataCache.clearHomeResponse()
        preloadHomeMovieFeed()
    }

    private fun preloadHomeMovieFeed() {
        MonoMaxAPI.getHomeMovieFeed(
            this,
            { homeResponse -> onHomeMovieFeedLoadSuccess(homeResponse) },
            { code, message -> onHomeMovieFeedLoadFailed(code, message) }
        )
    }

    fun onHomeMovieFeedLoadSuccess(homeResponse: HomeResponse?) {
        Timber.d("Preload home movie feed , success")
        DataCache.homeMovieResponse = homeResponse
        preloadHomeSeriesFeed()
    }

    fun onHomeMovieFeedLoadFailed(code: Int, message: String?) {
        Timber.d("Preload home movie feed failed , code : " + code + ", message : " + message)
        DataCache.clearHomeMovieResponse()
        preloadHomeSeriesFeed()
    }

    private fun preloadHomeSeriesFeed() {
        MonoMaxAPI.getHomeSeriesFeed(
            this,
            { homeResponse -> onHomeSeriesLoadSuccess(homeResponse) },
            { code, message -> onHomeSeriesLoadFailed(code, message) }
        )
    }

    fun onHomeSeriesLoadSuccess(homeResponse: HomeResponse?) {
        Timber.d("Preload home series success")
        DataCache.homeSeriesResponse = homeResponse
        gotoMainActivity()
    }

    fun onHomeSeriesLoadFailed(code: Int, message: String?) {
        Timber.d("Preload home series failed")
        DataCache.clearHomeSeries()
        // The main screen opens whether or not the last feed loaded, so any mix of feed failures
        // still ends here.
        gotoMainActivity()
    }

    private fun animateLogo() {
        ViewUtil.animateRevealView(this, findViewById(R.id.mb_splash_logo_image_view))
    }

    private fun registerPushNotification() {
        // FCM registration happens only when Google Play services are reported available.
        if (Utils.isGooglePlayServicesAvailable(this)) {
            Timber.d("Registering FCM")
            registerFCM()
        } else {
            Timber.d("Registering HMS Push")
        }
    }

    private fun registerFCM() {
        try {
            // The token is fetched asynchronously, so this try only covers exceptions thrown while
            // setting up the request, not ones raised inside the listener.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Timber.w("getInstanceId failed : " + task.exception)
                    return@addOnCompleteListener
                }
                // Get new FCM token
                val token = task.result
                // A missing UUID is sent as an empty string rather than stopping registration.
                val uuid = Config.getInstance(this@MBSplashActivity).uuid(this@MBSplashActivity) ?: ""
                Timber.d("fcm token : $token , uuid : $uuid")
                MonoMaxAPI.postPushNotificationTokenToServer(token ?: "", uuid, "android",
                    {
                        Timber.d("fcm token success ")
                    }, { codeLocal, messageLocal ->
                    Timber.d("fcm token failed, code : $codeLocal ,message : $messageLocal")
                })
                // Topic subscription happens only after a token was obtained, and it does not wait
                // for the server post to finish.
                registerFCMAndroidTopic()
            }
        } catch (ex: Exception) {
            Timber.e("FCM init error : $ex")
        }
    }

    /**
     * Both topic subscriptions run independently; a failure of one does not affect the other, and
     * results are only logged.
     */
    private fun registerFCMAndroidTopic() {
        Timber.d("Registering FCM Topic")
        Firebase.messaging.subscribeToTopic("android-production")
            .addOnCompleteListener { task: Task<Void?> ->
                if (!task.isSuccessful) {
                    Timber.d("PUsh sub failed at android-production")
                } else {
                    Timber.d("push subscribed to android-production")
                }
            }
        Firebase.messaging.subscribeToTopic("all-production")
            .addOnCompleteListener { task: Task<Void?> ->
                if (!task.isSuccessful) {
                    Timber.d("push sub failed at all-production")
                } else {
                    Timber.d("push subscribed to all-production")
                }
            }
    }

    private fun handle3BBLoginDeepLink(mIntent: Intent) {
        val mUri = mIntent.data
        val host = mUri?.host
        val path = mUri?.path
        val token = mUri?.getQueryParameter("token")
        token?.also {
            Timber.d("Token received")
        }
        Timber.d("onStart handleDeepLink AppFirebase host : $host , path : $path")
        if (token != null && mUri?.toString()?.contains("3bb", false) == true) {
            mIs3BBLoginMode = true
            login3bb(token)
        } else {
            // The relaunched instance receives an intent without this data, so the link is not
            // processed again and mIs3BBLoginMode starts as false there.
            gotoSplash()
        }
    }

    private fun login3bb(token: String) {
        Timber.d("Logging in with 3bb token")
        MonoMaxAPI.login3BB(
            this,
            token,
            { authResponse -> onLogin3bbSuccess(authResponse) },
            { code, message -> onLogin3bbFailed(code, message) }
        )
    }

    fun onLogin3bbSuccess(authResponse: AuthResponse?) {
        Timber.d("Login 3bb success")
        val data = authResponse?.data
        if (data == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
        } else {
            // The tokens are stored before the relaunch, so the new instance routes with the fresh
            // login.
            Config.getInstance(this).setNewAuthTokens(data.access_token, data.refresh_token, data.expires_in)
        }
        // Reached both when data is present and when it is null; in the null case only the toast
        // distinguishes the outcome.
        gotoSplash()
    }

    fun onLogin3bbFailed(code: Int, message: String?) {
        Timber.d("login failed , code : $code, message: $message")
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show()
        gotoSplash()
    }

    private fun gotoSplash() {
        val intent = Intent(this, MBSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun gotoTVSplash() {
        val intent = Intent(this, TVSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Unlike the other navigation methods this one finishes explicitly, because onCreate
        // returns right after calling it.
        finish()
    }

    private fun initAppLanguage() {
        // Applies the stored language choice on every resume, so a change takes effect the next
        // time this screen comes to the foreground.
        val language = Config.getInstance(this).selectedLanguageElement
        AppLanguage.setApplicationLocale(this, language)
    }

    //region Deep link from Facebook deep link util
    private fun handleFacebookDeepLink() {
        Timber.d("handle facebook deep link here ")
        // The callback gets a target only when a deferred link exists; otherwise nothing is
        // stored.
        AppLinkData.fetchDeferredAppLinkData(this
        ) { appLinkData ->
            appLinkData?.targetUri?.let { targetUri ->
                Timber.d("got uri from facebook : $targetUri")
                handleUri(targetUri)
            } ?: run {
                Timber.d("No deffered deep link from facebook")
            }
        }
    }

    private fun handleGigaTVLink(mIntent: Intent) {
        val mUri = mIntent.data
        val host = mUri?.host
        val path = mUri?.path
        val query = mUri?.query
        Timber.d("Handle giga tv deep link , host : $host,path : $path , query : $query")
        // Requires exactly host monomax.page.link, path /view and an id parameter; any other shape
        // is ignored.
        if ("monomax.page.link".equals(host, true) && "/view".equals(path, true) && query != null && query.contains(
                "id=",
                true
            )
        ) {
            try {
                Timber.d("setting deferred deep link ")
                // Non-digits are stripped before parsing, so "id=12a3" gives 123; an id with no
                // digits leaves an empty string, parseInt throws, and the catch leaves nothing
                // pending.
                val productId = Integer.parseInt(mUri?.getQueryParameter("id").orEmpty().filter { it.isDigit() })
                DeferredDeepLink.setPending(DeferredDeepLinkMode.ProductDetail, productId)
            } catch (ex: Exception) {
                Timber.d("Failed to set deferred deep link for giga tv")
            }
        }
    }

    /**
     * Shared by the Facebook, dynamic-link, custom-scheme and custom-URL paths. A null URI has no
     * scheme, matches neither branch and is ignored; the catch also covers a non-numeric last
     * segment.
     */
    private fun handleUri(uri: Uri?) {
        Timber.d("Handling uri : " + uri)
        val mUri = uri
        val host = mUri?.host
        val path = mUri?.path
        val query = mUri?.query
        val lastPathSegment = mUri?.pathSegments?.lastOrNull()
        Timber.d("onStart handle custom scheme Uri $mUri, host : $host , path : $path , query : $query , last : $lastPathSegment")
        try {
            if (mUri?.scheme?.contains("monomax", true) == true) {
                if (("product".equals(host, true)) && (path != null && path.toLowerCase().contains("detail", false))) {
                    DeferredDeepLink.setPending(DeferredDeepLinkMode.ProductDetail, lastPathSegment?.toInt() ?: 0)
                    return
                }
                if ("tag".equals(host, true)) {
                    DeferredDeepLink.setPending(DeferredDeepLinkMode.TagName, lastPathSegment.toString())
                    return
                }
            } else if (mUri?.scheme?.contains("http", true) == true) {
                if (path != null && path.contains("tag", true)) {
                    DeferredDeepLink.setPending(DeferredDeepLinkMode.TagName, lastPathSegment.toString())
                } else if (path != null && path.contains("detail", true)) {
                    DeferredDeepLink.setPending(
                        DeferredDeepLinkMode.ProductDetail, lastPathSegment?.toInt() ?: 0
                    )
                }
            }
        } catch (ex: Exception) {
            Timber.d("Handle Deferred deep link failed , ")
        }
    }
    //endregion

    //region firebase deferred deeplink util
    private fun handleGoogleDeferredLink() {
        // Both listeners are registered with this activity, so the Tasks API removes them when the
        // activity stops; a result that arrives later is not delivered.
        val getDynamicLink = Firebase.dynamicLinks.getDynamicLink(intent)
        getDynamicLink.addOnSuccessListener(this) { pendingDynamicLinkData ->
            // Get deep link from result (may be null if no link is found)
            var mUri = pendingDynamicLinkData?.link
            try {
                handleUri(mUri)
            } catch (ex: Exception) {
                Timber.d("Handle url failed : $ex")
            }
        }.addOnFailureListener(this) { error -> Log.w(TAG, "getDynamicLink:onFailure", error) }
    }

    /**
     * Forwards the intent's data to handleUri; it differs from handleCustomUrl only in its log
     * text.
     */
    private fun handleCustomScheme(mIntent: Intent) {
        Timber.d("Handle custom scheme : " + mIntent.toString())
        val mUri = mIntent.data
        try {
            handleUri(mUri)
        } catch (ex: Exception) {
            Timber.d("Handle Custom Scheme failed : $ex")
        }
    }

    private fun handleCustomUrl(mIntent: Intent) {
        Timber.d("Handle custom url : " + mIntent.toString())
        val mUri = mIntent.data
        try {
            handleUri(mUri)
        } catch (ex: Exception) {
            Timber.d("Handle custom url failed : $ex")
        }
    }

    /**
     * Notification extras are all read as strings. Only noti_id and movie_id affect routing; the
     * other values are just logged.
     */
    private fun handleBundle(bundle: Bundle) {
        Timber.d("Handling Bundle : " + bundle.toString())
        val notiId = bundle.getString("noti_id")
        val notiTitle = bundle.getString("noti_title")
        val notiPage = bundle.getString("page")
        val notiProductId = bundle.getString("movie_id")
        val notiSubId = bundle.getString("sub_id")
        val notiCategoryId = bundle.getString("cat_id")
        val notiCategoryName = bundle.getString("cat_name")
        val notiPromotionUrl = bundle.getString("promotion_url")
        Timber.d(
            "\n\t\t\t\tnoti Id : $notiId\\n" +
                    "\n\t\t\t\tnoti Title : $notiTitle\\n" +
                    "\n\t\t\t\tpage : $notiPage\\n" +
                    "\n\t\t\t\tproductId : $notiProductId\\n" +
                    "\n\t\t\t\tsubId : $notiSubId\\n" +
                    "\n\t\t\t\tcategoryId : $notiCategoryId\\n" +
                    "\n\t\t\t\tcategoryName : $notiCategoryName\\n" +
                    "\n\t\t\t\tpromotionalUrl : $notiPromotionUrl" +
                    "\n\t\t        "
        )

        // Both noti_id and movie_id must be present, and movie_id must parse as an integer; "abc"
        // is logged as an error and nothing is stored.
        if (notiId != null && notiProductId != null) {
            try {
                val productId = Integer.parseInt(notiProductId)
                Timber.d("Setting deferred product id : $productId")
                DeferredDeepLink.setPending(
                    DeferredDeepLinkMode.ProductDetail, productId
                )
            } catch (ex: Exception) {
                Timber.e("Error while trying to set pending : " + ex.localizedMessage)
            }
        }
    }

    private fun loadRemoteConfig() {
        // The listener fires asynchronously, so API calls started in the same onResume are not
        // ordered after the base URL change.
        remoteConfig?.fetchAndActivate()
            ?.addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val updated = task.result
                    val mRemoteBaseApiUrl = remoteConfig?.getString("android_base_url")
                    Timber.d("Config params updated: $updated , set remote base url : $mRemoteBaseApiUrl")
                    if (mRemoteBaseApiUrl != null) {
                        // The new base URL is stored before the service instance is rebuilt, so
                        // the rebuilt instance can read it.
                        Config.REMOTE_BASE_API_URL = mRemoteBaseApiUrl
                        MonoMaxService.updateRemoteConfigServiceInstance()
                    }
                } else {
                    Timber.d("Remote Config update failed")
                }
            }
    }
    //endregion

    companion object {
        /**
         * Log tag used by the dynamic-link failure listener.
         */
        val TAG = MBSplashActivity::class.java.simpleName

        const val TIMEOUT_MS: Long = 60000 // 1 min
        /**
         * Identifies results coming back from the consent screen in onActivityResult.
         */
        const val ACCEPT_CONSENT_REQUEST_CODE = 5555
    }
}
