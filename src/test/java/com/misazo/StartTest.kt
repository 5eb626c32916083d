package com.misazo

import com.misazo.activity.Config
import com.misazo.activity.api.AuthRefreshHandler
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.CheckConsentResponse
import com.misazo.activity.api.model.HomeResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun signedInStartRefreshesTokensChecksConsentAndLoadsFeeds() {
        TestApi.signIn(consent = 1)
        val config = Config.getInstance(context)
        val oldAccess = config.accessToken
        config.tokenExpired = 0L
        val handler = AuthRefreshHandler(context)
        assertTrue(handler.shouldRefreshAuth())
        var refreshed = false
        handler.refreshAuth({ refreshed = true }, { error("refresh failed") })
        TestApi.awaitUntil { refreshed }
        assertNotEquals(oldAccess, config.accessToken)

        var consent: CheckConsentResponse? = null
        MonoMaxAPI.checkConsent(context, { consent = it }, { code, message -> error("$code $message") })
        TestApi.awaitUntil { consent != null }
        assertEquals(1, consent!!.accepted)
        assertEquals(2, consent!!.current)

        var series: HomeResponse? = null
        MonoMaxAPI.getHomeSeriesFeed(context, { series = it }, { code, message -> error("$code $message") })
        TestApi.awaitUntil { series != null }
        val titles = series!!.data!!.first().items!!.map { it.title }
        assertEquals(listOf("Late Shift", "Monsoon House"), titles)
    }

    @Test
    fun unknownRefreshTokenFails() {
        TestApi.signIn()
        Config.getInstance(context).refreshToken = "no-such-token"
        var failed = false
        AuthRefreshHandler(context).refreshAuth({ error("refreshed") }, { failed = true })
        TestApi.awaitUntil { failed }
    }
}
