package com.misazo

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.misazo.activity.mobile.ui.activity.MBMainActivity
import com.misazo.activity.mobile.ui.fragment.MBSportFragment
import org.junit.Test
import org.robolectric.Robolectric

@org.robolectric.annotation.Config(qualifiers = "w400dp-h1200dp")
class SportTest : AppTest() {
    private fun nodes(activity: android.app.Activity): List<SemanticsNode> =
        TestApi.views(activity.window.decorView).filterIsInstance<RootForTest>()
            .flatMap { all(it.semanticsOwner.rootSemanticsNode) }.toList()

    private fun all(node: SemanticsNode): Sequence<SemanticsNode> = sequence { yield(node); node.children.forEach { yieldAll(all(it)) } }

    private fun text(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()

    private fun awaitText(activity: android.app.Activity, part: String): SemanticsNode {
        var found: SemanticsNode? = null
        TestApi.awaitUntil { nodes(activity).firstOrNull { part in text(it) }.also { found = it } != null }
        return found!!
    }

    private fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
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
        val main = Robolectric.buildActivity(MBMainActivity::class.java).setup().get()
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
    fun aRowsSeeMoreListsItsVideos() {
        val main = sportTab()
        awaitText(main, "Highlights")
        val highlights = nodes(main).indexOfFirst { text(it) == "Highlights" }
        click(nodes(main).drop(highlights).first { it.config.getOrNull(SemanticsActions.OnClick) != null })
        awaitText(main, "Tigers v Elephants highlights")
    }
}
