package com.misazo.host

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.misazo.TestApi
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: runs the app under Robolectric (the host) against the API stand-in,
 * from the launcher through each activity it starts, and prints each screen it reaches with its texts.
 * -Dhost.device=tv runs it with the television qualifier; -Dhost.account=signed-in signs an account in first.
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Before
    fun setUp() {
        if (System.getProperty("host.device") == "tv") RuntimeEnvironment.setQualifiers("television")
        TestApi.startApp()
    }

    @After
    fun tearDown() = TestApi.stopApp()

    @Test
    fun start() {
        if (System.getProperty("host.account") == "signed-in") {
            val account = TestApi.signIn()
            // A viewer who has chosen the account's main profile, as the TV main tabs expect of a signed-in account.
            com.misazo.activity.Config.getInstance(RuntimeEnvironment.getApplication())
                .apply { selectedSubProfileID = account.subProfiles[0][0].toInt() }.savePersistence()
            println("Signed in as " + account.email)
        }
        var intent: Intent? = Intent(RuntimeEnvironment.getApplication(), MBSplashActivity::class.java)
        repeat(6) {
            val next = intent ?: return
            val activityClass = try {
                Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            } catch (ex: ClassNotFoundException) {
                println("Reached ${next.component!!.className} (not in the build yet)")
                return
            }
            val activity = Robolectric.buildActivity(activityClass, next).setup().get()
            println("Reached ${activityClass.name}")
            intent = waitForNext(activity)
            println("  texts: " + texts(activity.window.decorView).joinToString(" | "))
        }
    }

    /** The next activity the screen starts within a few seconds, or null when it stays. */
    private fun waitForNext(activity: Activity): Intent? {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() && view.isShown })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
