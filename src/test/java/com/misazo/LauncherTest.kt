/*
 * Tests cover the app's entry points outside its own screens: global search, the new-release
 * content provider, the TV launcher channel and the push token callback. Providers are registered
 * with Robolectric under their authority and queried by URI, and the titles helper drains a
 * cursor's first suggestion column. The launcher test sets up WorkManager, sends the initialise
 * broadcast to the receiver, then runs the synchroniser's work directly and reads the tables of
 * TvLauncherProvider.
 */
package com.misazo

import android.app.SearchManager
import android.net.Uri
import com.misazo.activity.fcm.MonomaxFirebaseMessagingService
import com.misazo.activity.provider.NewReleaseContentProvider
import com.misazo.activity.provider.SearchContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LauncherTest : AppTest() {
    /**
     * The helper reads SUGGEST_COLUMN_TEXT_1 from each remaining row. A null cursor throws through
     * !!, so it suits only queries that are expected to match.
     */
    private fun titles(cursor: android.database.Cursor?): List<String> = buildList {
        while (cursor!!.moveToNext()) add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)))
    }

    @Test
    fun globalSearchAnswersAMatchingKeywordAndNothingForAnUnknownOne() {
        // The provider is set up under the same authority that the query URI below uses.
        val provider = Robolectric.setupContentProvider(SearchContentProvider::class.java, "com.misazo.dtv.search")
        val uri = Uri.parse("content://com.misazo.dtv.search/search_suggest_query")
        assertEquals(listOf("Night Market", "Late Shift"), titles(provider.query(uri, null, null, arrayOf("night"), null)))
        // A keyword with no match gives null, not an empty cursor.
        assertNull(provider.query(uri, null, null, arrayOf("no-such-title"), null))

        // The launcher opens a result with the suggestion's action and the product's id after the searchable's data.
        val row = provider.query(uri, null, null, arrayOf("night"), null)!!.apply { moveToFirst() }
        val open = android.content.Intent(row.getString(row.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)),
            Uri.parse("content://com.misazo.dtv.search/product/" + row.getString(row.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID))))
        // single() requires exactly one activity to resolve this action and data URI.
        val target = context.packageManager.queryIntentActivities(open, 0).single().activityInfo.name
        assertEquals(com.misazo.activity.tv.ui.TVDetailActivity::class.java.name, target)
        val detail = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVDetailActivity::class.java, open).setup().get()
        // The detail screen opened with that intent must show the title of the first suggestion
        // row.
        TestApi.awaitUntil { detail.findViewById<android.widget.TextView>(com.misazo.activity.R.id.tv_detail_title_text_view).text.toString() == "Night Market" }
    }

    @Test
    fun newReleasesAnswerTheirThreePaths() {
        TestApi.signIn()
        val provider = Robolectric.setupContentProvider(NewReleaseContentProvider::class.java, NewReleaseContentProvider.AUTHORITY)
        fun query(path: String) = titles(provider.query(Uri.parse("content://${NewReleaseContentProvider.AUTHORITY}/$path"), null, null, null, null))
        // The movies path lists three titles in this order.
        assertEquals(listOf("Night Market", "River Line", "Cold Harbour"), query("movies"))
        assertEquals(listOf("Late Shift", "Monsoon House"), query("series"))
        // The all path returns five rows, the three movies and two series listed above.
        assertEquals(5, query("all").size)
    }

    @Test
    fun initializeProgramsPublishesAChannelWithTheStandInsHighlights() {
        TestApi.signIn()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        // Registering under android.media.tv sends the channel and preview-program writes to this
        // provider's in-memory tables.
        val launcher = Robolectric.setupContentProvider(TvLauncherProvider::class.java, "android.media.tv")
        // The host starts WorkManager, as androidx.startup would.
        androidx.work.WorkManager.initialize(context, androidx.work.Configuration.Builder().build())
        val receiver = com.misazo.activity.receivers.TVLauncherReceiver()
        // The receiver is called directly with the initialise-programs action, as the launcher
        // would send it.
        receiver.onReceive(context, android.content.Intent(androidx.tvprovider.media.tv.TvContractCompat.ACTION_INITIALIZE_PROGRAMS))
        val work = androidx.work.WorkManager.getInstance(context)
            .getWorkInfosByTag(com.misazo.activity.workers.TVMediaSynchronizer::class.java.name).get()
        // The broadcast enqueues exactly one work item tagged with the synchroniser's class name.
        assertEquals(1, work.size)
        // What the enqueued worker does, run here rather than by WorkManager's scheduler.
        com.misazo.activity.workers.TVMediaSynchronizer.synchronize(context)
        // One channel row is published, and single() fails on zero rows or on more than one.
        val channel = launcher.tables["channel"]!!.values.single()
        assertEquals("MONOMAX_DEFAULT", channel.getAsString("internal_provider_id"))
        // The preview programs are the two series titles, in the order the provider stores them.
        assertEquals(listOf("Late Shift", "Monsoon House"), launcher.tables["preview_program"]!!.values.map { it.getAsString("title") })
    }

    @Test
    fun aNewPushTokenReachesTheStandIn() {
        val account = TestApi.signIn()
        // create() runs the service's onCreate before the token callback, and the callback must
        // then register fcm-token-1 with the account.
        Robolectric.buildService(MonomaxFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-1")
        TestApi.awaitUntil { account.pushTokens.containsValue("fcm-token-1") }
    }
}
