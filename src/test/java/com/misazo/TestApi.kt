package com.misazo

import android.os.Looper
import com.misazo.activity.Config
import com.misazo.activity.api.MonoMaxService
import com.misazo.stub.ApiServer
import com.misazo.stub.ApiState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.google.firebase.provider.FirebaseInitProvider
import org.koin.core.context.stopKoin
import com.facebook.internal.FacebookInitProvider
import org.robolectric.Shadows.shadowOf

/** The API stand-in shared by the tests of one sandbox, and the waiting that async calls need. */
object TestApi {
    val server: ApiServer by lazy { ApiServer.start(0) }

    fun state(): ApiState = server.state()

    /** What the host does before a screen starts: the stand-in, fresh settings, Firebase's provider. */
    fun startApp() {
        // On a device Retrofit answers on the main thread; it tells Android by the VM's name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // The Application has read Config already: point it at the stand-in as Remote Config would.
        Config.BASE_API_URL = server.baseUrl()
        Config.REMOTE_BASE_API_URL = server.baseUrl()
        MonoMaxService.updateRemoteConfigServiceInstance()
        Config.instanceRef = null
        Config.getInstance(RuntimeEnvironment.getApplication())
        // A new process starts with empty caches.
        com.misazo.activity.cache.DataCache.clearAll()
        // CommonConfig lives as long as the JVM: point its injected repository at this test's application.
        com.misazo.data.config.CommonConfig::class.java.getDeclaredField("dataConfig\$delegate").apply { isAccessible = true }.get(null).let { lazy ->
            lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
                .set(lazy, org.koin.core.context.GlobalContext.get().get<com.misazo.data.config.data.DataConfigRepository>())
        }
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
    }

    /** Robolectric makes a new Application for each test; Koin's global context would outlive it. */
    fun stopApp() = stopKoin()

    /** Runs the main looper until the condition holds; replies arrive on OkHttp's threads first. */
    fun awaitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /** Types into the screen's field and presses its button, as a person would. */
    fun type(activity: android.app.Activity, field: Int, text: String) {
        activity.findViewById<android.widget.EditText>(field).setText(text)
    }

    fun press(activity: android.app.Activity, button: Int) {
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<android.view.View>(button).performClick()
    }

    /** The list's row at this position, scrolled into view and laid out. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
        list.scrollToPosition(position)
        awaitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** How many rows the screen's list holds. */
    fun items(activity: android.app.Activity, list: Int): Int =
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(list).adapter?.itemCount ?: 0

    fun productDetail(productId: Int): com.misazo.activity.mobile.ui.activity.MBProductDetailActivity =
        Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBProductDetailActivity::class.java,
            android.content.Intent(RuntimeEnvironment.getApplication(), com.misazo.activity.mobile.ui.activity.MBProductDetailActivity::class.java)
                .putExtra("kProductID", productId)).setup().get()

    /** A TV viewer signed in who has chosen the account's main profile (the main tabs only check profiles without one), on the main tabs. */
    fun tvMainTabs(account: ApiState.Account = signIn()): com.misazo.activity.tv.sidemenu.TVMainTabsActivity {
        Config.getInstance(RuntimeEnvironment.getApplication()).apply { selectedSubProfileID = account.subProfiles[0][0].toInt() }.savePersistence()
        return Robolectric.buildActivity(com.misazo.activity.tv.sidemenu.TVMainTabsActivity::class.java).setup().get()
    }

    /** Chooses an entry of the TV main tabs' menu and waits for the fragment it shows. */
    fun openTab(tabs: com.misazo.activity.tv.sidemenu.TVMainTabsActivity, panel: Int): androidx.fragment.app.Fragment {
        val before = tabs.supportFragmentManager.findFragmentById(com.misazo.activity.R.id.browseFrameLayout)
        press(tabs, panel)
        var shown: androidx.fragment.app.Fragment? = null
        awaitUntil { tabs.supportFragmentManager.findFragmentById(com.misazo.activity.R.id.browseFrameLayout).also { shown = it } !== before }
        return shown!!
    }

    /** Presses a player's control, lets the selector it opens pick, and hands the selector's result back to the player. */
    fun <T : android.app.Activity> select(player: android.app.Activity, control: android.view.View, selector: Class<T>, pick: (T) -> Unit) {
        while (shadowOf(player).nextStartedActivityForResult != null) Unit // the starts before this one
        control.performClick()
        val request = shadowOf(player).nextStartedActivityForResult
        org.junit.Assert.assertEquals(selector.name, request.intent.component?.className)
        val screen = Robolectric.buildActivity(selector, request.intent).setup().get()
        pick(screen)
        awaitUntil { screen.isFinishing }
        shadowOf(player).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Every view under root, the root first. */
    fun views(root: android.view.View): Sequence<android.view.View> = sequence {
        yield(root)
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /** A new account on the stand-in, signed in on the app's Config as a sign-in would leave it. */
    fun signIn(consent: Int = state().consentVersion()): ApiState.Account {
        server
        val account = state().createAccount("viewer${System.nanoTime()}@example.com", null, "secret1", consent)
        account.verified = true
        val auth = state().issueTokens(account)
        Config.getInstance(RuntimeEnvironment.getApplication()).setNewAuthTokens(
            auth.get("access_token").asString, auth.get("refresh_token").asString, auth.get("expires_in").asLong)
        return account
    }
}
