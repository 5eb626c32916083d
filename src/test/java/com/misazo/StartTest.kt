/*
 * Drives the phone and TV splash screens under Robolectric against the test API server and checks
 * which screen each start leads to, depending on sign-in, token and consent state. Each test
 * prepares state through TestApi and Config before building a splash with setup(), then reads the
 * intents that splash started from its shadow. Where the splash waits on network replies,
 * TestApi.awaitUntil keeps idling the main looper until a started intent appears; the signed-out
 * case reads it straight after setup. One test calls AuthRefreshHandler directly to check that an
 * unknown refresh token ends in its failure callback.
 */
package com.misazo

import android.content.Intent
import com.misazo.activity.Config
import com.misazo.activity.api.AuthRefreshHandler
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBMainActivity
import com.misazo.activity.mobile.ui.activity.MBOnboardingActivity
import com.misazo.activity.mobile.ui.activity.MBConsentAcceptNewer
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.tv.ui.TVSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    /**
     * Each call takes the next recorded intent off the shadow's queue, so a later call returns the
     * one after it or null; tests therefore capture the first non-null value rather than calling
     * twice.
     */
    private fun startedBy(activity: android.app.Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun signedOutPhoneStartOpensOnboarding() {
        // With nobody signed in no waiting is needed: the onboarding intent is already recorded
        // when setup() returns.
        val splash = Robolectric.buildActivity(MBSplashActivity::class.java).setup().get()
        assertEquals(MBOnboardingActivity::class.java.name, startedBy(splash)?.component?.className)
    }

    @Test
    fun signedInPhoneStartRefreshesTokensLoadsFeedsThenOpensMain() {
        TestApi.signIn()
        val config = Config.getInstance(context)
        val oldAccess = config.accessToken
        // With the expiry set to 0 the splash is expected to refresh the tokens before loading
        // feeds, which the final comparison against oldAccess confirms.
        config.tokenExpired = 0L
        val splash = Robolectric.buildActivity(MBSplashActivity::class.java).setup().get()
        var next: Intent? = null
        // The also block stores the intent in the same poll that first sees it, because the intent
        // is gone from the shadow once read.
        TestApi.awaitUntil { startedBy(splash)?.also { next = it } != null }
        assertEquals(MBMainActivity::class.java.name, next!!.component?.className)
        assertNotEquals(oldAccess, config.accessToken)
        // The titles come from the first section of the series feed served by the API state,
        // showing the feed reached DataCache before main opened.
        assertEquals(listOf("Late Shift", "Monsoon House"), DataCache.homeSeriesResponse!!.data!!.first().items!!.map { it.title })
        assertNotNull(DataCache.homeResponse)
    }

    @Test
    fun signedInWithoutARefreshTokenStartsSignedOut() {
        TestApi.signIn()
        // Still signed in, but without a refresh token the splash is expected to send the viewer
        // to onboarding.
        Config.getInstance(context).refreshToken = null
        val splash = Robolectric.buildActivity(MBSplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestApi.awaitUntil { startedBy(splash)?.also { next = it } != null }
        assertEquals(MBOnboardingActivity::class.java.name, next!!.component?.className)
    }

    @Test
    fun olderConsentOpensConsentScreenWithNewVersion() {
        // The account accepted consent version 1, so the splash should offer version 2 through the
        // kAcceptVersion extra.
        TestApi.signIn(consent = 1)
        val splash = Robolectric.buildActivity(MBSplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestApi.awaitUntil { startedBy(splash)?.also { next = it } != null }
        assertEquals(MBConsentAcceptNewer::class.java.name, next!!.component?.className)
        assertEquals(2, next!!.getIntExtra("kAcceptVersion", 0))
    }

    @Test
    fun unknownRefreshTokenFails() {
        TestApi.signIn()
        Config.getInstance(context).refreshToken = "no-such-token"
        var failed = false
        // The success callback throws through error(), so a refresh that succeeds fails the test;
        // the wait ends only once the failure callback sets failed.
        AuthRefreshHandler(context).refreshAuth({ error("refreshed") }, { failed = true })
        TestApi.awaitUntil { failed }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "television")
    fun tvStartHandsOverToTVSplashThenMainTabs() {
        val splash = Robolectric.buildActivity(MBSplashActivity::class.java).setup().get()
        // Ten seconds of virtual time lets the splash's delayed work run; generateSequence then
        // drains every recorded intent until null, and single() throws on none or several.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10))
        // On a TV the phone splash hands over to the TV splash and starts nothing else.
        val tvSplashIntent = generateSequence { startedBy(splash) }.toList().single()
        assertEquals(TVSplashActivity::class.java.name, tvSplashIntent.component?.className)
        // The TV splash is built from the exact intent the phone splash sent, so any extras carry
        // over; it records the main tabs during setup.
        val tvSplash = Robolectric.buildActivity(TVSplashActivity::class.java, tvSplashIntent).setup().get()
        assertEquals(com.misazo.activity.tv.sidemenu.TVMainTabsActivity::class.java.name, startedBy(tvSplash)?.component?.className)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "television")
    fun tvStartWithOlderConsentOpensConsentScreen() {
        // The account is kept so its acceptedConsent can be read after the consent screen reports
        // back.
        val account = TestApi.signIn(consent = 1)
        val tvSplash = Robolectric.buildActivity(TVSplashActivity::class.java).setup().get()
        var next: Intent? = null
        TestApi.awaitUntil { startedBy(tvSplash)?.also { next = it } != null }
        assertEquals(com.misazo.activity.tv.ui.TVConsentAcceptNewer::class.java.name, next!!.component?.className)
        assertEquals(2, next!!.getIntExtra("kAcceptVersion", 0))
        // Accepting it records the version and opens the main tabs.
        val consent = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVConsentAcceptNewer::class.java, next).setup().get()
        // press idles the main looper first, so the consent screen's layout and listeners are in
        // place before the click.
        TestApi.press(consent, com.misazo.activity.R.id.tv_consent_accept_accept_button)
        TestApi.awaitUntil { startedBy(consent)?.component?.className == com.misazo.activity.tv.sidemenu.TVMainTabsActivity::class.java.name }
        assertEquals(2, account.acceptedConsent)
    }
}
