/*
 * Exercises TV browsing under Robolectric: the main tabs' menu and the fragment each entry shows,
 * favourites, search by on-screen keys and by a recognizer result, the detail screen for a free
 * and a paid product, and the genre and people lists. Screens are reached through
 * TestApi.tvMainTabs and openTab or built directly from intent extras, and each check polls with
 * awaitUntil until an adapter's item count or a view's state reflects the server's reply. Card
 * checks walk the view tree with TestApi.views, so they see only views already laid out, while
 * rows counts adapter items whether laid out or not. Screens that a click starts are checked
 * through the intent recorded on the activity's shadow.
 */
package com.misazo

import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.misazo.activity.tv.ui.TVFeedFragment
import com.misazo.activity.tv.ui.TVFeedFragmentMode
import com.misazo.activity.tv.ui.TVNotificationFragment
import com.misazo.activity.tv.ui.TVSearchFragment
import com.misazo.activity.tv.ui.TVUpcomingFragment
import android.content.Intent
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVGenreSelectActivity
import com.misazo.activity.tv.ui.TVPlayerActivity
import com.misazo.activity.tv.ui.TVProductGridListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvBrowseTest : AppTest() {
    /**
     * openTab presses the menu entry and waits until browseFrameLayout holds a different fragment
     * instance than before, so the result is the newly shown fragment.
     */
    private fun open(tabs: TVMainTabsActivity, panel: Int) = TestApi.openTab(tabs, panel)

    /**
     * The first MovieImageCardView found depth-first from the decor view, or null while none is
     * laid out.
     */
    private fun firstCard(activity: android.app.Activity): View? =
        TestApi.views(activity.window.decorView).firstOrNull { it is com.misazo.activity.tv.customui.MovieImageCardView }

    /** How many cards with this view the screen shows, once laid out. */
    private fun cards(activity: android.app.Activity, id: Int) = TestApi.views(activity.window.decorView).count { it.id == id }

    /**
     * Gives 0 while the fragment has no view, the grid is missing or it has no adapter yet, so
     * polls on it keep waiting in those cases.
     */
    private fun rows(fragment: Fragment, grid: Int) = fragment.view?.findViewById<VerticalGridView>(grid)?.adapter?.itemCount ?: 0

    @Test
    @RobolectricConfig(qualifiers = "w1920dp-h1080dp-television") // a row shows its "view all" card beside its titles
    fun menuReachesEachFeedAndTheListsOfTheAccount() {
        val tabs = TestApi.tvMainTabs()
        // The Elvis operator binds tighter than the comparison, so a missing grid or adapter
        // counts as 0 rows.
        TestApi.awaitUntil { tabs.findViewById<VerticalGridView>(R.id.tv_home_feed_vertical_grid_view)?.adapter?.itemCount ?: 0 >= 2 }
        // The rows hold cards, and a row with more titles than it shows ends in "view all", which opens its list.
        val home = tabs.findViewById<VerticalGridView>(R.id.tv_home_feed_vertical_grid_view)
        // Scrolls each row into view in turn with TestApi.row and takes the first card whose
        // moreDetail is set; firstNotNullOf throws if no row has one.
        val viewAll = (0 until home.adapter!!.itemCount).firstNotNullOf { row ->
            TestApi.views(TestApi.row(home, row))
                .filterIsInstance<com.misazo.activity.tv.customui.MovieImageCardView>().firstOrNull { it.moreDetail != null }
        }
        viewAll.performClick()
        val list = shadowOf(tabs).nextStartedActivity
        assertEquals(com.misazo.activity.tv.ui.TVProductGridListActivity::class.java.name, list.component?.className)
        // The genre name carried in the intent shows the view-all card belongs to the Drama row.
        assertEquals("Drama", list.getStringExtra(com.misazo.activity.tv.ui.TVProductGridListActivity.kGenreName))

        // Each of the two entries must show a TVFeedFragment in the matching mode whose grid gets
        // at least one row.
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
        // The search entry is checked here only for the type of fragment it shows.
        assertTrue(open(tabs, R.id.menu_search_panel) is TVSearchFragment)
    }

    @Test
    fun favouritesAndSearchByKeyboardAndVoice() {
        // Products 101 and 202 are added to the account's favourites before the tabs open, so the
        // favourite feed has rows to show.
        val tabs = TestApi.tvMainTabs(TestApi.signIn().apply { favorites.addAll(listOf(101, 202)) })
        val favourites = open(tabs, R.id.menu_favorite_panel) as TVFeedFragment
        assertEquals(TVFeedFragmentMode.FavouriteFeed, favourites.mode)
        TestApi.awaitUntil { rows(favourites, R.id.tv_home_feed_vertical_grid_view) >= 1 }

        val search = open(tabs, R.id.menu_search_panel) as TVSearchFragment
        // An empty box shows the popular titles; keys typed on the screen's keyboard search.
        TestApi.awaitUntil { rows(search, R.id.tv_search_result_vertical_grid_view) >= 1 }
        // getViewIDForButtonString maps each character to its on-screen key's view id, so the
        // query is typed one key click at a time.
        for (key in "harbour") search.view!!.findViewById<View>(search.getViewIDForButtonString(key.toString())!!).performClick()
        TestApi.awaitUntil { search.view!!.findViewById<android.widget.TextView>(R.id.tv_search_box).text.toString() == "harbour" }
        val results = { search.view!!.findViewById<VerticalGridView>(R.id.tv_search_result_vertical_grid_view).adapter }
        // Exactly one title is expected to match "harbour" among the products the server holds.
        TestApi.awaitUntil { results()?.itemCount == 1 }
        // A spoken query arrives as the recognizer's first result.
        search.onActivityResult(10, android.app.Activity.RESULT_OK,
            Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, arrayListOf("zzzz")))
        // The recognizer result "zzzz" is expected to match nothing, which shows as the grid's
        // adapter becoming null rather than empty.
        TestApi.awaitUntil { results() == null }
    }

    /**
     * Builds a TVDetailActivity for one product through its kProductID extra.
     */
    private fun detail(productId: Int) = Robolectric.buildActivity(TVDetailActivity::class.java,
        Intent(context, TVDetailActivity::class.java).putExtra(TVDetailActivity.kProductID, productId)).setup().get()

    @Test
    fun detailPlaysAFreeItemAndOffersPackagesForAPaidOne() {
        TestApi.signIn()
        val free = detail(101)
        // The button group turning visible marks the detail as loaded, so the play button can be
        // pressed.
        TestApi.awaitUntil { free.findViewById<View>(R.id.tv_detail_button_group).visibility == View.VISIBLE }
        TestApi.press(free, R.id.tv_detail_play_button)
        assertEquals(TVPlayerActivity::class.java.name, shadowOf(free).nextStartedActivity.component?.className)

        val paid = detail(103)
        // The paid product is recognised once its play button is gone; the packages panel must
        // then already be visible.
        TestApi.awaitUntil { paid.findViewById<View>(R.id.tv_detail_play_button).visibility == View.GONE }
        assertEquals(View.VISIBLE, paid.findViewById<View>(R.id.tv_detail_unlimited_panel).visibility)
    }

    @Test
    fun genreAndPeopleListsShowTheirProducts() {
        TestApi.signIn()
        val genres = Robolectric.buildActivity(TVGenreSelectActivity::class.java).setup().get()
        // At least two genre cells must be laid out, counted through the view tree rather than the
        // adapter.
        TestApi.awaitUntil { cards(genres, R.id.cell_tv_genre_item_text_view) >= 2 }

        // kList "people" with a person's name in kGenreName asks the grid for that person's
        // products.
        val people = Robolectric.buildActivity(TVProductGridListActivity::class.java,
            Intent(context, TVProductGridListActivity::class.java).putExtra(TVProductGridListActivity.kList, "people")
                .putExtra(TVProductGridListActivity.kGenreName, "Anan W.")).setup().get()
        TestApi.awaitUntil { people.findViewById<VerticalGridView>(R.id.tv_list_by_genre_vertical_grid_view)?.adapter?.itemCount ?: 0 >= 1 }
        // The adapter is awaited first, then the laid-out posters, because cards reach the view
        // tree only after layout.
        TestApi.awaitUntil { cards(people, R.id.cell_tv_poster_image_view) >= 2 }
        // A card opens its detail.
        firstCard(people)!!.performClick()
        // The click records the detail intent on the people screen's shadow, read here without
        // waiting.
        assertEquals(TVDetailActivity::class.java.name, shadowOf(people).nextStartedActivity.component?.className)
    }
}
