package com.misazo

import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.misazo.activity.R
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvPlayerTest : AppTest() {
    @Test
    fun freeItemPlaysItsStreamJoinsWatchNextAndReportsProgress() {
        val account = TestApi.signIn()
        val launcher = Robolectric.setupContentProvider(TvLauncherProvider::class.java, "android.media.tv")
        val detail = Robolectric.buildActivity(TVDetailActivity::class.java,
            Intent(context, TVDetailActivity::class.java).putExtra(TVDetailActivity.kProductID, 101)).setup().get()
        TestApi.awaitUntil { detail.findViewById<View>(R.id.tv_detail_button_group).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.tv_detail_play_button)

        val controller = Robolectric.buildActivity(TVPlayerActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val exo = TVPlayerActivity::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(controller.get()) as ExoPlayer
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/api/v1/streams/101.m3u8"))

        // Two minutes into playback the title joins the launcher's Watch Next row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals(1, launcher.tables["watch_next_program"]?.size)

        exo.seekTo(95_000)
        controller.pause()
        TestApi.awaitUntil { account.closedPlayers == 1 && account.progress.keys.any { it.startsWith("101:") } }
    }
}
