/*
 * Tests follow a title from its detail screen into MBPlayerActivity, use the player's selector
 * screens, and check what the ExoPlayer then plays or is set to. The private fields mPlayer and
 * mSubtitleUrl are read by reflection. Each selector opens from a control inside the player view,
 * and TestApi.select handles it with a lambda that makes the choice in the selector activity. The
 * assertions after each select read the player once that lambda has returned.
 */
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

    /**
     * Reflection reads the declared field mPlayer, so renaming that field breaks every test here
     * with NoSuchFieldException.
     */
    private fun exo(player: MBPlayerActivity) =
        MBPlayerActivity::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(player) as ExoPlayer

    /**
     * The control is looked up inside the player view rather than in the whole activity. It is
     * then handed to TestApi.select with the expected selector class and the picking lambda.
     */
    private fun <T : android.app.Activity> select(player: MBPlayerActivity, control: Int, selector: Class<T>, pick: (T) -> Unit) =
        TestApi.select(player, player.findViewById<View>(R.id.mb_player_player_view).findViewById(control), selector, pick)

    /**
     * The !! calls throw when no item is loaded, so a missing stream fails the test.
     */
    private fun uri(player: MBPlayerActivity) = exo(player).currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun freeItemPlaysTheStreamTheStandInReturnedAndReportsProgress() {
        val account = TestApi.signIn()
        val detail = TestApi.productDetail(101)
        TestApi.awaitUntil { detail.findViewById<View>(R.id.mb_product_detail_play_button).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.mb_product_detail_play_button)
        val playIntent = shadowOf(detail).nextStartedActivity
        assertEquals(MBPlayerActivity::class.java.name, playIntent.component?.className)

        // The controller is kept so the lifecycle can be paused at the end of the test.
        val controller = Robolectric.buildActivity(MBPlayerActivity::class.java, playIntent).setup()
        val player = controller.get()
        val exo = exo(player)
        // The app's language is not Thai: the original soundtrack plays.
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/api/v1/streams/101-soundtrack.m3u8"))

        // The speed selector changes what the player uses.
        select(player, R.id.mb_player_playback_speed_select_button, com.misazo.activity.mobile.ui.activity.MBPlayerSpeedSelectActivity::class.java) {
            val speeds = it.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mb_player_speed_select_recycler_view)
            TestApi.awaitUntil { speeds.findViewHolderForAdapterPosition(4) != null }
            // Position 4 of the speed list is the entry that the assertion below expects to set
            // 1.5.
            speeds.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
            TestApi.press(it, R.id.mb_player_speed_select_apply_button)
        }
        assertEquals(1.5f, exo.playbackParameters.speed)

        // Pausing the activity must raise the account's closedPlayers count to 1 and store a
        // progress key for product 101; the wait needs both.
        controller.pause()
        TestApi.awaitUntil { account.closedPlayers == 1 && account.progress.keys.any { it.startsWith("101:") } }
    }

    /**
     * This test alone installs the WidevineMediaDrm shadow below.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = [WidevineMediaDrm::class])
    fun episodeLanguageTrackAndQualitySelectorsChangeWhatThePlayerPlays() {
        TestApi.signIn()
        val detail = TestApi.productDetail(202)
        TestApi.awaitUntil { detail.findViewById<View>(R.id.mb_product_detail_play_button).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.mb_product_detail_play_button)
        val player = Robolectric.buildActivity(MBPlayerActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The first stream of 202 ends in 202-2021.m3u8, and picking position 1 in the episode
        // list switches it to 202-2022.m3u8.
        assertTrue(uri(player).endsWith("/streams/202-2021.m3u8"))

        select(player, R.id.mb_player_episode_select_button, com.misazo.activity.mobile.ui.activity.MBPlayerEpisodeSelectActivity::class.java) {
            val episodes = it.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mb_player_episode_select_recycler_view)
            TestApi.awaitUntil { episodes.findViewHolderForAdapterPosition(1) != null }
            episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        assertTrue(uri(player).endsWith("/streams/202-2022.m3u8"))

        // With Widevine the stream's auto tracks play, and the language control picks audio and subtitle.
        select(player, R.id.mb_player_language_select_button, com.misazo.activity.mobile.ui.activity.MBPlayerAudioSubtitleSelectActivity::class.java) {
            // Child 1 of each layout is its second option, and the apply press sends both choices
            // back to the player.
            it.findViewById<android.view.ViewGroup>(R.id.mb_player_audio_subtitle_audio_layout).getChildAt(1).performClick()
            it.findViewById<android.view.ViewGroup>(R.id.mb_player_audio_subtitle_subtitle_layout).getChildAt(1).performClick()
            TestApi.press(it, R.id.mb_player_audio_subtitle_apply_button)
        }
        // The chosen audio becomes en, the single preferred audio language on the player's track
        // selection parameters.
        assertEquals(listOf("en"), exo(player).trackSelectionParameters.preferredAudioLanguages)
        // The subtitle URL follows the current episode, so it ends in 202-2022.en.vtt after the
        // earlier episode switch.
        val subtitle = MBPlayerActivity::class.java.getDeclaredField("mSubtitleUrl").apply { isAccessible = true }.get(player) as String
        assertTrue(subtitle.endsWith("202-2022.en.vtt"))

        // The quality control lists the stream's heights; the chosen one caps the player's video.
        TestApi.awaitUntil { exo(player).currentTracks.groups.isNotEmpty() }
        select(player, R.id.mb_player_bitrate_select_button, com.misazo.activity.mobile.ui.activity.MBPlayerBitrateSelectActivity::class.java) {
            val heights = it.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mb_player_bitrate_select_recycler_view)
            TestApi.awaitUntil { heights.findViewHolderForAdapterPosition(1) != null }
            heights.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            TestApi.press(it, R.id.mb_player_bitrate_select_apply_button)
        }
        // Picking position 1 in the heights list caps the video at 360.
        assertEquals(360, exo(player).trackSelectionParameters.maxVideoHeight)
    }

    @Test
    fun paidItemLeadsToThePackageScreen() {
        TestApi.signIn()
        val detail = TestApi.productDetail(103)
        // A paid item shows the buy-package button where a free item would show play.
        TestApi.awaitUntil { detail.findViewById<View>(R.id.mb_product_detail_buy_package_button).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.mb_product_detail_buy_package_button)
        assertEquals(MBBuyPackageActivity::class.java.name, shadowOf(detail).nextStartedActivity.component?.className)
    }
}

/** A device with Widevine: the player's auto streams need it. */
@org.robolectric.annotation.Implements(android.media.MediaDrm::class)
class WidevineMediaDrm {
    /**
     * Robolectric runs this static method in place of MediaDrm.isCryptoSchemeSupported in tests
     * that name this shadow, and it answers true for every UUID. JvmStatic makes it a real static
     * method, as it must be to match the framework's static method.
     */
    companion object {
        @JvmStatic
        @org.robolectric.annotation.Implementation
        fun isCryptoSchemeSupported(uuid: java.util.UUID) = true
    }
}
