/*
 * Exercises the television detail and player screens. A helper opens a product's detail screen and
 * waits for its buttons. Pressing play or the episode list records an intent, and the player or
 * list activity is then built from it. The ExoPlayer is read from TVPlayerActivity's private
 * mPlayer field, and its media URI, speed and track parameters show what each selector changed.
 * The last test also registers TvLauncherProvider to see the Watch Next row.
 */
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
    /**
     * Returns the detail activity only after its button group is visible, so callers can press
     * play at once.
     */
    private fun detail(productId: Int) = Robolectric.buildActivity(TVDetailActivity::class.java,
        Intent(context, TVDetailActivity::class.java).putExtra(TVDetailActivity.kProductID, productId)).setup().get()
        .also { detail -> TestApi.awaitUntil { detail.findViewById<View>(R.id.tv_detail_button_group).visibility == View.VISIBLE } }

    /**
     * Reflection on the private field; this fails if the field is missing or holds another type.
     */
    private fun exo(player: TVPlayerActivity) =
        TVPlayerActivity::class.java.getDeclaredField("mPlayer").apply { isAccessible = true }.get(player) as ExoPlayer

    /**
     * Throws if the player has no current item or that item has no local configuration.
     */
    private fun uri(player: TVPlayerActivity) = exo(player).currentMediaItem!!.localConfiguration!!.uri.toString()

    /** Clicks the card, or the button, that shows the text. */
    private fun click(activity: android.app.Activity, text: String) {
        // The text may appear after the screen is built, so it is awaited first. The match is on
        // the whole text, so a longer label containing it does not count.
        TestApi.awaitUntil { TestApi.views(activity.window.decorView).any { it is android.widget.TextView && it.text.toString() == text } }
        var view: View = TestApi.views(activity.window.decorView).first { it is android.widget.TextView && it.text.toString() == text }
        // Climbs to the nearest ancestor with a click listener, since the label itself is often a
        // plain TextView inside a card.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    /**
     * Hands the player, the control found by id, the expected selector class and the pick callback
     * to TestApi.select.
     */
    private fun <T : android.app.Activity> select(player: TVPlayerActivity, control: Int, selector: Class<T>, pick: (T) -> Unit) =
        TestApi.select(player, player.findViewById(control), selector, pick)

    @Test
    @RobolectricConfig(qualifiers = "w1920dp-h1080dp-television") // the episode row shows more than one card
    fun episodeAndTrackSelectorsChangeWhatThePlayerPlaysAndALockedEpisodeOffersAPackage() {
        TestApi.signIn()
        val series = detail(202)
        TestApi.press(series, R.id.tv_detail_play_button)
        val player = Robolectric.buildActivity(TVPlayerActivity::class.java, shadowOf(series).nextStartedActivity).setup().get()
        assertTrue(uri(player).endsWith("/streams/202-2021-soundtrack.m3u8"))

        select(player, R.id.tv_player_episode_select_button, com.misazo.activity.tv.ui.TVEpisodeSelectorActivity::class.java) { click(it, "Double") }
        // Picking another episode changes the stream name from the 2021 form to the 2022 form,
        // keeping the -soundtrack part.
        assertTrue(uri(player).endsWith("/streams/202-2022-soundtrack.m3u8"))
        select(player, R.id.tv_player_language_select_button, com.misazo.activity.tv.ui.TVPlayerLanguageSelectorActivity::class.java) {
            click(it, it.getString(R.string.Thai))
        }
        // Choosing Thai drops the -soundtrack part of the name while the episode stays the same.
        assertTrue(uri(player).endsWith("/streams/202-2022.m3u8"))
        select(player, R.id.tv_player_speed_select_button, com.misazo.activity.tv.ui.TVPlayerSpeedSelectActivity::class.java) {
            click(it, it.getString(R.string.playback_speed_150))
        }
        // The playback_speed_150 entry sets the player speed to 1.5.
        assertEquals(1.5f, exo(player).playbackParameters.speed)
        // The quality pick is made only after the player reports track groups.
        TestApi.awaitUntil { exo(player).currentTracks.groups.isNotEmpty() }
        select(player, R.id.tv_player_quality_select_button, com.misazo.activity.tv.ui.TVPlayerQualitySelectActivity::class.java) { click(it, "360") }
        // Picking the 360 entry sets maxVideoHeight to 360.
        assertEquals(360, exo(player).trackSelectionParameters.maxVideoHeight)

        // Without a package, the episode list offers the package for a locked episode.
        val locked = detail(201)
        TestApi.press(locked, R.id.tv_detail_play_list_button)
        // The list is started for a result, so its intent comes from nextStartedActivityForResult.
        val list = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVPlayerEpisodeListActivity::class.java,
            shadowOf(locked).nextStartedActivityForResult.intent).setup().get()
        click(list, "The Leak")
        // No activity is checked here; the package offer is found as a dialog fragment on the
        // list's fragment manager.
        TestApi.awaitUntil { list.supportFragmentManager.findFragmentByTag("TVMessageDialogFragment") != null }
    }

    @Test
    @RobolectricConfig(qualifiers = "w1920dp-h1080dp-television")
    fun anEpisodeSoldEarlyToAPackageHolderLeadsToTheFastTrackOfferAndItsQrCode() {
        // Unlike the previous test, the account holds a package, and clicking the same series'
        // episode must start TVFastTrackBuySingleEpisodeActivity.
        TestApi.signIn().hasPackage = true
        val series = detail(201)
        TestApi.press(series, R.id.tv_detail_play_list_button)
        val list = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVPlayerEpisodeListActivity::class.java,
            shadowOf(series).nextStartedActivityForResult.intent).setup().get()
        click(list, "Night Shift")
        val offer = shadowOf(list).nextStartedActivity
        assertEquals(com.misazo.activity.tv.ui.TVFastTrackBuySingleEpisodeActivity::class.java.name, offer.component?.className)
        val buy = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVFastTrackBuySingleEpisodeActivity::class.java, offer).setup().get()
        TestApi.press(buy, R.id.tv_fast_track_buy_episode_button)
        assertEquals(com.misazo.activity.tv.ui.TVFastTrackQRActivity::class.java.name, shadowOf(buy).nextStartedActivity.component?.className)
    }

    @Test
    @RobolectricConfig(shadows = [WidevineMediaDrm::class])
    fun withWidevineTheAudioAndSubtitleSelectorPicksTheAudioThePlayerPrefers() {
        TestApi.signIn()
        val movie = detail(101)
        TestApi.press(movie, R.id.tv_detail_play_button)
        val player = Robolectric.buildActivity(TVPlayerActivity::class.java, shadowOf(movie).nextStartedActivity).setup().get()
        select(player, R.id.tv_player_language_select_button, com.misazo.activity.tv.ui.TVPlayerAudioSubtitleSelectorActivity::class.java) {
            // The entry is found by the name ISO639_1 returns for "en", and the preferred audio
            // list must then be exactly ["en"].
            click(it, com.misazo.activity.util.ISO639_1.getLanguageName(it, "en"))
        }
        assertEquals(listOf("en"), exo(player).trackSelectionParameters.preferredAudioLanguages)
    }

    @Test
    fun freeItemPlaysItsStreamJoinsWatchNextAndReportsProgress() {
        val account = TestApi.signIn()
        // Registers TvLauncherProvider under the android.media.tv authority, so the app's launcher
        // writes land in its tables.
        val launcher = Robolectric.setupContentProvider(TvLauncherProvider::class.java, "android.media.tv")
        val detail = Robolectric.buildActivity(TVDetailActivity::class.java,
            Intent(context, TVDetailActivity::class.java).putExtra(TVDetailActivity.kProductID, 101)).setup().get()
        TestApi.awaitUntil { detail.findViewById<View>(R.id.tv_detail_button_group).visibility == View.VISIBLE }
        TestApi.press(detail, R.id.tv_detail_play_button)

        // The controller is kept, not just the activity, so the test can pause the activity later.
        val controller = Robolectric.buildActivity(TVPlayerActivity::class.java, shadowOf(detail).nextStartedActivity).setup()
        val exo = exo(controller.get())
        assertTrue(exo.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/api/v1/streams/101-soundtrack.m3u8"))

        // Two minutes into playback the title joins the launcher's Watch Next row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        // Exactly one watch_next_program row must exist; a table never written gives null and
        // fails too.
        assertEquals(1, launcher.tables["watch_next_program"]?.size)

        // 95_000 ms is 95 s. Pausing then must lead to one player close and a progress entry whose
        // key starts with "101:".
        exo.seekTo(95_000)
        controller.pause()
        TestApi.awaitUntil { account.closedPlayers == 1 && account.progress.keys.any { it.startsWith("101:") } }
    }
}
