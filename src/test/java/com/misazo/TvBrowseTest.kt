package com.misazo

import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.misazo.activity.tv.ui.TVFeedFragment
import com.misazo.activity.tv.ui.TVFeedFragmentMode
import com.misazo.activity.tv.ui.TVNotificationFragment
import com.misazo.activity.tv.ui.TVSearchFragment
import com.misazo.activity.tv.ui.TVUpcomingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvBrowseTest : AppTest() {
    private fun mainTabs(): TVMainTabsActivity {
        TestApi.signIn().subProfiles.add(arrayOf("7", "Noi", "1", "false"))
        Config.getInstance(context).apply { selectedSubProfileID = 7 }.savePersistence()
        return Robolectric.buildActivity(TVMainTabsActivity::class.java).setup().get()
    }

    /** Chooses a menu entry and waits for the fragment it shows. */
    private fun open(tabs: TVMainTabsActivity, panel: Int): Fragment {
        val before = tabs.supportFragmentManager.findFragmentById(R.id.browseFrameLayout)
        TestApi.press(tabs, panel)
        var shown: Fragment? = null
        TestApi.awaitUntil { tabs.supportFragmentManager.findFragmentById(R.id.browseFrameLayout).also { shown = it } !== before }
        return shown!!
    }

    private fun rows(fragment: Fragment, grid: Int) = fragment.view?.findViewById<VerticalGridView>(grid)?.adapter?.itemCount ?: 0

    @Test
    fun menuReachesEachFeedAndTheListsOfTheAccount() {
        val tabs = mainTabs()
        TestApi.awaitUntil { tabs.findViewById<VerticalGridView>(R.id.tv_home_feed_vertical_grid_view)?.adapter?.itemCount ?: 0 >= 2 }

        for ((panel, mode) in listOf(R.id.menu_movies_panel to TVFeedFragmentMode.HomeMovie, R.id.menu_series_panel to TVFeedFragmentMode.HomeSeries)) {
            val feed = open(tabs, panel) as TVFeedFragment
            assertEquals(mode, feed.mode)
            TestApi.awaitUntil { rows(feed, R.id.tv_home_feed_vertical_grid_view) >= 1 }
        }
        val upcoming = open(tabs, R.id.menu_upcoming_panel) as TVUpcomingFragment
        TestApi.awaitUntil { rows(upcoming, R.id.tv_upcoming_vertical_grid_view) >= 1 }
        val inbox = open(tabs, R.id.menu_notification_panel) as TVNotificationFragment
        TestApi.awaitUntil { rows(inbox, R.id.tv_notification_vertical_grid_view) >= 1 }
        // The first message's product shows in the banner.
        TestApi.awaitUntil { inbox.view!!.findViewById<android.widget.TextView>(R.id.tv_notification_title_text_view).text.isNotEmpty() }
        assertTrue(open(tabs, R.id.menu_search_panel) is TVSearchFragment)
    }
}
