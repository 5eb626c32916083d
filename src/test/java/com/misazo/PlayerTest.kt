package com.misazo

import android.content.Intent
import android.view.View
import com.google.android.exoplayer2.ExoPlayer
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBBuyPackageActivity
import com.misazo.activity.mobile.ui.activity.MBPlayerActivity
import com.misazo.activity.mobile.ui.activity.MBProductDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayerTest : AppTest() {

    @Test
    fun freeItemPlaysTheStreamTheStandInReturnedAndReportsProgress() {
        val account = TestApi.signIn()
        val detail = TestApi.productDetail(101)
        TestApi.awaitUntil { detail.findViewById<View>(R.id.mb_product_detail_play_button).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.mb_product_detail_play_button)
        val playIntent = shadowOf(detail).nextStartedActivity
        assertEquals(MBPlayerActivity::class.java.name, playIntent.component?.className)

        val controller = Robolectric.buildActivity(MBPlayerActivity::class.java, playIntent).setup()
        val player = controller.get()
        val exo = MBPlayerActivity::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(player) as ExoPlayer
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/api/v1/streams/101.m3u8"))

        // The speed selector changes what the player uses.
        player.findViewById<View>(R.id.mb_player_player_view).findViewById<View>(R.id.mb_player_playback_speed_select_button).performClick()
        val speedIntent = shadowOf(player).nextStartedActivityForResult
        val speed = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBPlayerSpeedSelectActivity::class.java, speedIntent.intent).setup().get()
        val speeds = speed.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mb_player_speed_select_recycler_view)
        TestApi.awaitUntil { speeds.findViewHolderForAdapterPosition(4) != null }
        speeds.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        TestApi.press(speed, R.id.mb_player_speed_select_apply_button)
        shadowOf(player).receiveResult(speedIntent.intent, shadowOf(speed).resultCode, shadowOf(speed).resultIntent)
        assertEquals(1.5f, exo.playbackParameters.speed)

        controller.pause()
        TestApi.awaitUntil { account.closedPlayers == 1 && account.progress.keys.any { it.startsWith("101:") } }
    }

    @Test
    fun paidItemLeadsToThePackageScreen() {
        TestApi.signIn()
        val detail = TestApi.productDetail(103)
        TestApi.awaitUntil { detail.findViewById<View>(R.id.mb_product_detail_buy_package_button).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.mb_product_detail_buy_package_button)
        assertEquals(MBBuyPackageActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }
}
