/*
 * Drives the television package screens: listing packages, redeeming a code, buying through the
 * store and the offer made to a former member. Each test signs in through TestApi, builds the
 * screen with Robolectric and then checks visible cells, an EditText error, account flags or
 * intents recorded by the shadow activity. PlayServicesAvailable makes Play services report
 * success so that the purchase path reaches the store.
 */
package com.misazo

import android.view.View
import android.widget.EditText
import com.misazo.activity.R
import com.misazo.activity.tv.ui.TVPackageActivity
import com.misazo.activity.tv.ui.TVRedeemCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvPackageTest : AppTest() {
    /**
     * Counts every view in the window that carries the id, so each repeated list cell adds one.
     */
    private fun count(activity: android.app.Activity, id: Int) = TestApi.views(activity.window.decorView).count { it.id == id }

    @Test
    fun packageScreenListsTheTvPackages() {
        TestApi.signIn()
        val packages = Robolectric.buildActivity(TVPackageActivity::class.java).setup().get()
        // The wait for two name cells is this test's only check.
        TestApi.awaitUntil { count(packages, R.id.cell_mb_package_item_name_text_view) >= 2 }
    }

    @Test
    fun redeemRefusesAnEmptyCodeAndTheStandInRefusesAnyOther() {
        TestApi.signIn()
        val redeem = Robolectric.buildActivity(TVRedeemCodeActivity::class.java).setup().get()
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        // An empty code is refused on the screen itself: the field carries an error.
        assertNotNull(redeem.findViewById<EditText>(R.id.mb_redeem_code_code_edit_text).error)
        TestApi.type(redeem, R.id.mb_redeem_code_code_edit_text, "GIFT-2026")
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        TestApi.awaitUntil { redeem.findViewById<View>(R.id.progressView).visibility == View.GONE }
        // Once the progress view hides, the result panel stays hidden for this code.
        assertEquals(View.GONE, redeem.findViewById<View>(R.id.mb_redeem_code_result_panel).visibility)
    }

    @Test
    @RobolectricConfig(shadows = [PlayServicesAvailable::class], instrumentedPackages = ["com.google.android.gms.common"])
    fun buyingAPackageReachesTheStoreAndEndsUnpaid() {
        val account = TestApi.signIn()
        val packages = Robolectric.buildActivity(TVPackageActivity::class.java).setup().get()
        TestApi.awaitUntil { count(packages, R.id.cell_mb_package_item_name_text_view) >= 2 }
        var card: View = TestApi.views(packages.window.decorView).first { it.id == R.id.cell_mb_package_item_name_text_view }
        // Climbs from the name text to the nearest ancestor with a click listener. Past the decor
        // view the parent is not a View, so the cast throws.
        while (!card.hasOnClickListeners()) card = card.parent as View
        card.performClick()
        // The profile allows in-app purchases: the pick goes to the store, which reports billing as
        // unavailable here, and the app stays on the list with the account unpaid.
        TestApi.awaitUntil { TVPackageActivity::class.java.getDeclaredField("mGMSIAPHandler").apply { isAccessible = true }.get(packages) != null }
        // Runs the work posted to the main looper so the store's reply is handled before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(packages).nextStartedActivity)
        assertEquals(false, account.hasPackage)
    }

    @Test
    fun aFormer3bbMemberIsOfferedThePackagesAndAPaidAccountSeesItsPackage() {
        val account = TestApi.signIn().apply { former3bbMember = true }
        val tabs = TestApi.tvMainTabs(account)
        // peek leaves the intent queued; the alert is then built on its own, without that intent.
        TestApi.awaitUntil { shadowOf(tabs).peekNextStartedActivity()?.component?.className == com.misazo.activity.tv.ui.TVSpecialPackageAlertActivity::class.java.name }
        val alert = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVSpecialPackageAlertActivity::class.java).setup().get()
        TestApi.press(alert, R.id.tv_special_package_buy_button)
        assertEquals(TVPackageActivity::class.java.name, shadowOf(alert).nextStartedActivity.component?.className)

        // Only test code gives an account a package.
        account.hasPackage = true
        // The result screen is built only after hasPackage is set, and it must show a package
        // name.
        val result = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVPackageResultActivity::class.java).setup().get()
        TestApi.awaitUntil { result.findViewById<android.widget.TextView>(R.id.tv_buy_package_result_package_name_text_view).text.isNotEmpty() }
    }
}

/** A device with Google Play services, whose store then takes the purchase. */
@org.robolectric.annotation.Implements(com.google.android.gms.common.GoogleApiAvailability::class)
class PlayServicesAvailable {
    /**
     * Returns SUCCESS for any context, so the app treats Play services as present.
     */
    @org.robolectric.annotation.Implementation
    fun isGooglePlayServicesAvailable(context: android.content.Context) = com.google.android.gms.common.ConnectionResult.SUCCESS
}
