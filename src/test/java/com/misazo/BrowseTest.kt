/*
 * Robolectric tests run the mobile browsing screens end to end. Each test signs in through TestApi
 * and builds an activity with Robolectric. It then waits with TestApi.awaitUntil for lists or
 * state that load later, clicks views, and checks either the next started intent or the account
 * object that signIn returned. Robolectric records activities that a screen launches but does not
 * start them, so a test reads the intent from nextStartedActivity and, where the flow goes on,
 * builds the target activity from that intent itself. The grid helper builds the shared grid
 * activity in one mode, and the listing tests reuse it.
 */
package com.misazo

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBMainActivity
import com.misazo.activity.mobile.ui.activity.MBMovieGridListActivity
import com.misazo.activity.mobile.ui.activity.MBMovieGridListActivityMode
import com.misazo.activity.mobile.ui.activity.MBProductDetailActivity
import com.misazo.activity.mobile.ui.activity.MBSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/**
 * Every test here signs in before it builds its first activity, and it uses the context it
 * inherits from AppTest for resources and intents.
 */
class BrowseTest : AppTest() {

    @Test
    fun mainTabsShowTheHomeFeedSections() {
        TestApi.signIn()
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
        // Waiting for at least one row and only then asserting at least two keeps "not loaded yet"
        // apart from "loaded too few". Asserting two or more straight away could fail before the
        // first load arrives.
        TestApi.awaitUntil { TestApi.items(main, R.id.mb_home_recycler_view) > 0 }
        assertTrue(TestApi.items(main, R.id.mb_home_recycler_view) >= 2)
        // A section with more titles than it shows offers "view all", which opens the whole list.
        val home = TestApi.views(main.window.decorView).filterIsInstance<RecyclerView>().first { it.id == R.id.mb_home_recycler_view && it.isShown }
        // The scan walks every adapter position and keeps the first row whose view-all text is
        // both visible and clickable. firstNotNullOf throws if no row has one, which fails the
        // test.
        val viewAll = (0 until home.adapter!!.itemCount).firstNotNullOf { position ->
            TestApi.row(home, position).findViewById<android.widget.TextView>(R.id.cell_mb_home_section_view_all_text_view)
                .takeIf { it.visibility == View.VISIBLE && it.hasOnClickListeners() }
        }
        // The label comes from the R.string.more resource, so the check follows whatever language
        // the resources resolve to.
        assertEquals(context.getString(R.string.more), viewAll.text.toString())
        viewAll.performClick()
        // The grid activity is not started here; nextStartedActivity takes the recorded launch
        // intent off the queue so its extras can be read.
        val list = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        // A missing mode extra reads as the default -1 and so fails the comparison.
        assertEquals(MBMovieGridListActivityMode.CategoryListMode.value, list.getIntExtra(MBMovieGridListActivity.kMode, -1))
        // The clicked section's name travels as the category extra, and Drama is the section the
        // signed-in account's data serves with a view-all link.
        assertEquals("Drama", list.getStringExtra(MBMovieGridListActivity.kCategoryName))
    }

    @Test
    fun liveTabPlaysAPickedChannelAndUpcomingTabSetsAReminder() {
        val account = TestApi.signIn()
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
        val tabs = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.mb_main_nav_view)
        // Setting selectedItemId switches tabs through the navigation listener, as a tap on the
        // tab would.
        tabs.selectedItemId = R.id.navigation_live_tv
        // Two channels are expected, and waiting for exactly two keeps the test from acting on a
        // list that is only partly filled.
        TestApi.awaitUntil { TestApi.items(main, R.id.mb_live_recycler_view) == 2 }
        // A channel picked from the list plays in the tab's player.
        val channels = main.findViewById<RecyclerView>(R.id.mb_live_recycler_view)
        // A view holder exists only after the row has been laid out, so the click waits until
        // position 1 is bound.
        TestApi.awaitUntil { channels.findViewHolderForAdapterPosition(1) != null }
        channels.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = main.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.mb_live_player_view).player!!
        // Position 1 is the second channel, so the media item now in the tab's player must end in
        // channel-2.m3u8.
        assertEquals("channel-2.m3u8", player.currentMediaItem?.localConfiguration?.uri?.lastPathSegment)

        tabs.selectedItemId = R.id.navigation_upcoming
        // Two upcoming items are expected, and the wait for that count comes before the wait for
        // the first holder.
        TestApi.awaitUntil { TestApi.items(main, R.id.mb_upcoming_recycler_view) == 2 }
        val upcoming = main.findViewById<RecyclerView>(R.id.mb_upcoming_recycler_view)
        TestApi.awaitUntil { upcoming.findViewHolderForAdapterPosition(0) != null }
        upcoming.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cell_mb_upcoming_remind_button).performClick()
        // 301 is the id that the press on the first upcoming row puts into the account's
        // reminders.
        TestApi.awaitUntil { 301 in account.reminders }
        // A second press removes the reminder, also after the row is bound again.
        upcoming.adapter!!.notifyItemChanged(0)
        // notifyItemChanged rebinds row 0. Waiting until no adapter update is pending makes sure
        // the next click lands on the newly bound holder, so the second press tests the state read
        // during binding.
        TestApi.awaitUntil { !upcoming.hasPendingAdapterUpdates() && upcoming.findViewHolderForAdapterPosition(0) != null }
        upcoming.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cell_mb_upcoming_remind_button).performClick()
        TestApi.awaitUntil { 301 !in account.reminders }
    }

    @Test
    fun sideMenuCancelOpensTheStoreAndLogOutReturnsToTheSplash() {
        TestApi.signIn()
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
        // The menu callback is called directly with the item's position, so no drawer is opened.
        main.onSideMenuItemSelected(com.misazo.activity.mobile.ui.adapter.MBSideMenu.CancelPackage.position)
        val store = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Cancelling leaves the app through a VIEW intent. Its data URI is checked only for the
        // word subscriptions.
        assertTrue(store.data.toString().contains("subscriptions"))

        // Logout first asks for confirmation, and the positive button of the latest AlertDialog
        // confirms it.
        main.onSideMenuItemSelected(com.misazo.activity.mobile.ui.adapter.MBSideMenu.Logout.position)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The cancel intent was already taken off the queue, so once isLogIn turns false the next
        // started activity is the one that logout launched.
        TestApi.awaitUntil { !com.misazo.activity.Config.getInstance(context).isLogIn }
        assertEquals(com.misazo.activity.mobile.ui.activity.MBSplashActivity::class.java.name,
            org.robolectric.Shadows.shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun theHiddenTapCodeOnTheTabsOpensDiagnostics() {
        TestApi.signIn()
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
        val tabs = main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.mb_main_nav_view)
        // Index 0, 1 and 2 of this list belong to the digits 1, 2 and 3.
        val ids = listOf(R.id.navigation_home, R.id.navigation_movie_home, R.id.navigation_series_home)
        // From the home tab a person first leaves it, then taps 1212312121.
        for (digit in "21212312121") tabs.selectedItemId = ids[digit - '1']
        val next = org.robolectric.Shadows.shadowOf(main).nextStartedActivity
        assertEquals(com.misazo.activity.mobile.ui.activity.MBPrivateSettingActivity::class.java.name, next.component?.className)
        // The diagnostics screen is built from the captured intent, so it gets the same extras the
        // main screen sent.
        val diagnostics = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBPrivateSettingActivity::class.java, next).setup().get()
        // endsWith allows a label before the token; the token itself is read back from Config.
        assertTrue(diagnostics.findViewById<android.widget.TextView>(R.id.mb_private_setting_auth_textview).text
            .endsWith(com.misazo.activity.Config.getInstance(context).accessToken))
    }

    @Test
    fun aGenreChosenFromTheToolbarOpensItsHome() {
        TestApi.signIn()
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
        TestApi.press(main, R.id.mb_main_toolbar_choose_genre_linear_layout)
        // The chooser is started for a result, so its request is read from
        // nextStartedActivityForResult. That record holds the intent that receiveResult needs in
        // order to match the answer.
        val pick = org.robolectric.Shadows.shadowOf(main).nextStartedActivityForResult
        val genres = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBGenreSelectActivity::class.java, pick.intent).setup().get()
        val list = genres.findViewById<RecyclerView>(R.id.mb_genre_select_recycler_view)
        // Movies have three genres, two origins and one tag.
        TestApi.awaitUntil { TestApi.items(genres, R.id.mb_genre_select_recycler_view) == 6 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // receiveResult hands the chooser's result code and intent back to the main activity, as
        // onActivityResult would.
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick.intent, org.robolectric.Shadows.shadowOf(genres).resultCode,
            org.robolectric.Shadows.shadowOf(genres).resultIntent)
        var home: Intent? = null
        // Each started intent is taken off the queue and remembered until one targets
        // MBOriginGenreHomeActivity. Earlier launches are used up and dropped.
        TestApi.awaitUntil { org.robolectric.Shadows.shadowOf(main).nextStartedActivity?.also { home = it }
            ?.component?.className == com.misazo.activity.mobile.ui.activity.MBOriginGenreHomeActivity::class.java.name }
        val genreHome = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBOriginGenreHomeActivity::class.java, home).setup().get()
        TestApi.awaitUntil { TestApi.items(genreHome, R.id.mb_movie_origin_genre_home_recycler_view) >= 1 }
        // The same screen opened again, after this one closed without Back, loads too.
        genreHome.finish()
        val again = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBOriginGenreHomeActivity::class.java, home).setup().get()
        TestApi.awaitUntil { TestApi.items(again, R.id.mb_movie_origin_genre_home_recycler_view) >= 1 }
    }

    /**
     * The helper puts the mode's int value and then each pair as a string extra. A later pair with
     * the same key replaces an earlier one.
     */
    private fun grid(mode: MBMovieGridListActivityMode, vararg extras: Pair<String, String>): MBMovieGridListActivity {
        val intent = Intent(context, MBMovieGridListActivity::class.java).putExtra(MBMovieGridListActivity.kMode, mode.value)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(MBMovieGridListActivity::class.java, intent).setup().get()
    }

    @Test
    fun listsByTagAndPersonShowTheirProducts() {
        TestApi.signIn()
        val tag = grid(MBMovieGridListActivityMode.TagListMode, MBMovieGridListActivity.kTagName to "award")
        TestApi.awaitUntil { TestApi.items(tag, R.id.mb_movie_grid_list_recycler_view) > 0 }
        assertEquals(2, TestApi.items(tag, R.id.mb_movie_grid_list_recycler_view))
        // People mode gets both a display name and a slug.
        val person = grid(MBMovieGridListActivityMode.PeopleListMode, MBMovieGridListActivity.kPeopleName to "Anan W.",
            MBMovieGridListActivity.kPeopleSlug to "anan-w")
        TestApi.awaitUntil { TestApi.items(person, R.id.mb_movie_grid_list_recycler_view) > 0 }
        assertEquals(3, TestApi.items(person, R.id.mb_movie_grid_list_recycler_view))
    }


    @Test
    fun detailOffersPlayForAFreeItemAndKeepsItsFavourite() {
        val account = TestApi.signIn()
        val free = TestApi.productDetail(101)
        // The visible play button marks a free item; a paid one shows the buy button instead, as
        // PlayerTest checks.
        TestApi.awaitUntil { free.findViewById<View>(R.id.mb_product_detail_play_button).visibility == View.VISIBLE }
        // Its length reads in minutes.
        assertTrue(free.findViewById<android.widget.TextView>(R.id.mb_product_detail_meta_text_view).text.endsWith("102 Minutes"))

        TestApi.press(free, R.id.mb_product_detail_favorite_button)
        // Pressing favourite is confirmed when the product id shows up in the account's favorites.
        TestApi.awaitUntil { 101 in account.favorites }
    }

    @Test
    fun favouritesAndHistoryReadBackFromTheStandIn() {
        val account = TestApi.signIn()
        // Two favourites and one progress entry are seeded straight into the account before any
        // screen opens, and the lists must read them back.
        account.favorites.addAll(listOf(101, 202))
        // The key joins two ids with a colon, and the array holds two numbers. This single entry
        // is what lets history show exactly one item.
        account.progress["101:101"] = intArrayOf(600, 6120)
        val favourites = grid(MBMovieGridListActivityMode.FavoriteMode)
        TestApi.awaitUntil { TestApi.items(favourites, R.id.mb_movie_grid_list_recycler_view) == 2 }
        val history = grid(MBMovieGridListActivityMode.HistoryMode)
        TestApi.awaitUntil { TestApi.items(history, R.id.mb_movie_grid_list_recycler_view) == 1 }
    }

    @Test
    fun searchFindsTitlesByKeywordAndNothingForAnEmptyOne() {
        TestApi.signIn()
        val search = Robolectric.buildActivity(MBSearchActivity::class.java).setup().get()
        // Popular titles first; a keyword narrows them; clearing it brings them back.
        TestApi.awaitUntil { TestApi.items(search, R.id.mb_search_result_recycler_view) == 5 }
        TestApi.type(search, R.id.mb_search_edit_text, "harbour")
        // Exactly one title matches harbour.
        TestApi.awaitUntil { TestApi.items(search, R.id.mb_search_result_recycler_view) == 1 }
        // A keyword that finds nothing leaves no earlier results on screen.
        TestApi.type(search, R.id.mb_search_edit_text, "nothing like it")
        TestApi.awaitUntil { TestApi.items(search, R.id.mb_search_result_recycler_view) == 0 }
        // Typing an empty string clears the keyword, and the five popular titles return.
        TestApi.type(search, R.id.mb_search_edit_text, "")
        TestApi.awaitUntil { TestApi.items(search, R.id.mb_search_result_recycler_view) == 5 }
    }
}
