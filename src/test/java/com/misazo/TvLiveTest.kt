/*
 * Checks the television live tab: opening it from the main tabs fills the channel grid, and
 * clicking the first channel starts TVMonomaxPlayerActivity. That activity, built from the
 * captured intent, must load the first channel's stream.
 */
package com.misazo

import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.livetv.presentation.tv.TVLiveTVHomeFragment
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvLiveTest : AppTest() {
    @Test
    fun liveTabListsTheChannelsAndOneOpensThePlayerOnItsStream() {
        val tabs = TestApi.tvMainTabs()
        val live = TestApi.openTab(tabs, R.id.menu_tv_panel) as TVLiveTVHomeFragment
        val grid = live.view!!.findViewById<VerticalGridView>(R.id.tv_live_vertical_grid_view)
        // A click needs a bound view holder at position 0, not just a non-empty adapter, so the
        // wait covers both.
        TestApi.awaitUntil { (grid.adapter?.itemCount ?: 0) >= 2 && grid.findViewHolderForAdapterPosition(0) != null }

        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val playerIntent = shadowOf(tabs).nextStartedActivity
        assertEquals(TVMonomaxPlayerActivity::class.java.name, playerIntent.component?.className)
        // The player is built from the recorded intent so it gets the same extras the click put
        // there.
        val player = Robolectric.buildActivity(TVMonomaxPlayerActivity::class.java, playerIntent).setup().get()
        TestApi.awaitUntil { player.player?.currentMediaItem != null }
        assertTrue(player.player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/streams/channel-1.m3u8"))
    }
}
