/*
 * Walks the TV sport flow in one test under the television qualifier: feed cards start the player,
 * the "more" card opens a video list, match 502 loads its detail, match 501's live stream shows
 * the upsell, and unknown match 999 shows an error. Each step waits with TestApi.awaitUntil for
 * views that load asynchronously before it asserts. Each started intent is read back from
 * Robolectric's shadow of the activity that started it, so the next screen is built from the exact
 * intent the app produced.
 */
package com.misazo

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.tv.ui.TVSportEPLMatchDetailActivity
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.sport.presentation.tv.TVSportHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvSportTest : AppTest() {
    @Test
    fun sportTabListsItsSectionsAMatchShowsItsDetailAndAPaidMatchShowsTheUpsell() {
        val tabs = TestApi.tvMainTabs()
        val sport = TestApi.openTab(tabs, R.id.menu_sports_panel) as TVSportHomeFragment
        // Elvis binds tighter than the comparison, so this reads as (itemCount ?: 0) >= 2: a
        // missing view, grid or adapter counts as zero rows and the wait keeps polling.
        TestApi.awaitUntil { sport.view?.findViewById<VerticalGridView>(R.id.tv_sport_feed_vertical_grid_view)?.adapter?.itemCount ?: 0 >= 2 }

        // A live match card and a highlight card each open the player in their mode.
        val feed = sport.view!!.findViewById<VerticalGridView>(R.id.tv_sport_feed_vertical_grid_view)
        // && binds tighter than ||, so a card qualifies when it is a live match, or a video card
        // that is not the "more" card. Each click's intent is taken off the tabs activity right
        // after that click, so it is paired with the card that started it.
        val modes = (0 until feed.adapter!!.itemCount).flatMap { row ->
            TestApi.views(TestApi.row(feed, row))
                .filterIsInstance<com.misazo.sport.presentation.tv.presenter.SportHomeImageCardView>()
                .filter { it.layoutType == "match" && it.sportElement?.matchStatus == "live" || it.layoutType == "vod" && !it.isMore }
                .map { it.performClick(); org.robolectric.Shadows.shadowOf(tabs).nextStartedActivity.getStringExtra("PLAYER_MODE_ARG") }.toList()
        }
        // Comparing sets collapses repeats: for example, two live cards and three video cards give
        // five modes but the set {live, vod}. A card that yields a null extra or a third mode
        // makes the sets differ. If no card of one kind is found, that mode is missing and the
        // assertion fails.
        assertEquals(setOf("live", "vod"), modes.toSet())

        // The "more" card opens the section's video list.
        sport.onClickMore("highlight")
        // The list activity is built from the intent that onClickMore started from the tabs
        // activity, not from a hand-made intent.
        val list = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVSportEPLListVODActivity::class.java,
            org.robolectric.Shadows.shadowOf(tabs).nextStartedActivity).setup().get()
        TestApi.awaitUntil { list.findViewById<VerticalGridView>(R.id.tv_sport_list_vertical_grid_view).adapter?.itemCount ?: 0 > 0 }

        val detail = Robolectric.buildActivity(TVSportEPLMatchDetailActivity::class.java,
            Intent(context, TVSportEPLMatchDetailActivity::class.java).putExtra(TVSportEPLMatchDetailActivity.kMatchID, 502)).setup().get()
        TestApi.awaitUntil { detail.findViewById<TextView>(R.id.tv_detail_home_team_text_view).text.toString() == "Whites" }

        // The live match is not in this account's package: its stream comes with the upsell.
        TVMonomaxPlayerActivity.startTVSportPlayerActivity(detail, 501, "live")
        val started = org.robolectric.Shadows.shadowOf(detail).nextStartedActivity
        val player = Robolectric.buildActivity(TVMonomaxPlayerActivity::class.java, started).setup().get()
        TestApi.awaitUntil { player.findViewById<View>(R.id.tv_player_upsell_linear_layout).visibility == View.VISIBLE }
        assertEquals("Upgrade to watch the whole match.", player.findViewById<TextView>(R.id.tv_player_exo_live_upsell_text_view).text.toString())

        // A match the service does not know shows its error, which stays when the screen is rebuilt.
        val missing = Robolectric.buildActivity(TVSportEPLMatchDetailActivity::class.java,
            Intent(context, TVSportEPLMatchDetailActivity::class.java).putExtra(TVSportEPLMatchDetailActivity.kMatchID, 999)).setup()
        // The error arrives as a full-screen dialog fragment found by its tag, so the wait ends
        // only once that fragment is attached.
        TestApi.awaitUntil { missing.get().supportFragmentManager.findFragmentByTag("TVMessageDialogFullScreenFragment") != null }
        // recreate() destroys the activity and rebuilds it from saved state. The same tag must
        // find the restored fragment, and !! fails the test if it was not restored.
        val rebuilt = missing.recreate().get().supportFragmentManager.findFragmentByTag("TVMessageDialogFullScreenFragment")!!
        // The chain yields Boolean?, which is null when the view or its text is missing. Comparing
        // against true makes that case fail rather than pass silently.
        assertEquals(true, rebuilt.view?.findViewById<TextView>(R.id.tv_message_textView)?.text?.contains("No such match."))
    }
}
