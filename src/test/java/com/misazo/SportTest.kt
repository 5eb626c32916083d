package com.misazo

import android.view.Choreographer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.misazo.activity.mobile.ui.activity.MBMainActivity
import com.misazo.activity.mobile.ui.activity.MBBuyPackageActivity
import com.misazo.activity.mobile.ui.fragment.MBSportFragment
import com.misazo.player.presentation.mobile.MBMonomaxPlayerActivity
import org.junit.Assert.assertEquals
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

@org.robolectric.annotation.Config(qualifiers = "w400dp-h1200dp")
class SportTest : AppTest() {
    /**
     * Each test's windows recompose on the frames of this test's Choreographer: Compose otherwise
     * keeps the first one it met, whose frames stop when Robolectric resets the main looper.
     */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    @Before
    fun recomposeOnThisTestsFrames() = WindowRecomposerPolicy.setFactory { view ->
        view.createLifecycleAwareWindowRecomposer(Dispatchers.Main + AndroidUiFrameClock(Choreographer.getInstance()))
    }

    private val screens = mutableListOf<ActivityController<*>>()

    /** The screens leave with their test, so no composition of theirs recomposes in the next. */
    @After
    fun closeScreens() = screens.forEach { it.pause().stop().destroy() }

    private fun <T : android.app.Activity> open(controller: ActivityController<T>): T = controller.also { screens += it }.setup().get()

    /**
     * The screen's semantics once the state written so far has reached its composition: Compose
     * hands state on from a loop on the first test's main looper, which Robolectric resets.
     */
    private fun nodes(activity: android.app.Activity): List<SemanticsNode> {
        Snapshot.sendApplyNotifications()
        return TestApi.views(activity.window.decorView).filterIsInstance<RootForTest>()
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }.toList()
    }

    private fun all(node: SemanticsNode): Sequence<SemanticsNode> = sequence { yield(node); node.children.forEach { yieldAll(all(it)) } }

    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()

    private fun awaitText(activity: android.app.Activity, part: String): SemanticsNode {
        var found: SemanticsNode? = null
        TestApi.awaitUntil { nodes(activity).firstOrNull { part in text(it) }.also { found = it } != null }
        return found!!
    }

    private fun clickable(node: SemanticsNode) =
        generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.OnClick) != null }

    /** The button that shows the label. */
    private fun awaitButton(activity: android.app.Activity, label: String): SemanticsNode {
        var found: SemanticsNode? = null
        TestApi.awaitUntil { nodes(activity).firstNotNullOfOrNull { if (text(it) == label) clickable(it) else null }.also { found = it } != null }
        return found!!
    }

    /** Clicks the node, or the button it is the text of. */
    private fun click(node: SemanticsNode) {
        clickable(node)!!.config[SemanticsActions.OnClick].action!!.invoke()
    }

    /** The player that the screen has started. */
    private fun startedPlayer(from: android.app.Activity): MBMonomaxPlayerActivity {
        var started: android.content.Intent? = null
        TestApi.awaitUntil { org.robolectric.Shadows.shadowOf(from).nextStartedActivity?.also { started = it } != null }
        return open(Robolectric.buildActivity(MBMonomaxPlayerActivity::class.java, started))
    }

    /** Scrolls the sport home to its rows of matches and videos, as a person would to see them. */
    private fun scrollToRows(activity: android.app.Activity) {
        awaitText(activity, "Matches")
        nodes(activity).first { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(3)
    }

    /** The sport tab that MBMainActivity holds, shown for a signed-in account. */
    private fun sportTab(): MBMainActivity {
        TestApi.signIn()
        val main = open(Robolectric.buildActivity(MBMainActivity::class.java))
        val sport = MBMainActivity::class.java.getDeclaredField("mSportFragment").apply { isAccessible = true }.get(main) as MBSportFragment
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, sport).commitNow()
        scrollToRows(main)
        return main
    }

    @Test
    fun sportHomeListsMatchesAndAMatchOpensItsDetail() {
        val main = sportTab()
        click(awaitText(main, "Reds vs Blues"))
        awaitText(main, main.getString(com.misazo.activity.R.string.watch_live))
    }

    @Test
    fun aPaidMatchsStreamShowsTheUpsellWhoseButtonOffersThePackages() {
        val main = sportTab()
        click(awaitText(main, "Reds vs Blues"))
        click(awaitButton(main, main.getString(com.misazo.activity.R.string.watch_live)))
        val player = startedPlayer(main)
        awaitText(player, "Upgrade to watch the whole match.")
        click(awaitButton(player, "Upgrade"))
        assertEquals(MBBuyPackageActivity::class.java.name, org.robolectric.Shadows.shadowOf(player).nextStartedActivity.component?.className)
    }

    @Test
    fun aRowsSeeMoreListsItsVideosAndOnePlays() {
        val main = sportTab()
        awaitText(main, "Highlights")
        val highlights = nodes(main).indexOfFirst { text(it) == "Highlights" }
        click(nodes(main).drop(highlights).first { it.config.getOrNull(SemanticsActions.OnClick) != null })
        click(awaitText(main, "Tigers v Elephants highlights"))
        // The video plays in the player under its playback controls, which show its title.
        awaitText(startedPlayer(main), "Tigers v Elephants highlights")
    }
}
