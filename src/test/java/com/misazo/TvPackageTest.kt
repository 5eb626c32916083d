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
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvPackageTest : AppTest() {
    private fun count(activity: android.app.Activity, id: Int) = TestApi.views(activity.window.decorView).count { it.id == id }

    @Test
    fun packageScreenListsTheTvPackages() {
        TestApi.signIn()
        val packages = Robolectric.buildActivity(TVPackageActivity::class.java).setup().get()
        TestApi.awaitUntil { count(packages, R.id.cell_mb_package_item_name_text_view) >= 2 }
    }

    @Test
    fun redeemRefusesAnEmptyCodeAndTheStandInRefusesAnyOther() {
        TestApi.signIn()
        val redeem = Robolectric.buildActivity(TVRedeemCodeActivity::class.java).setup().get()
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        assertNotNull(redeem.findViewById<EditText>(R.id.mb_redeem_code_code_edit_text).error)
        TestApi.type(redeem, R.id.mb_redeem_code_code_edit_text, "GIFT-2026")
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        TestApi.awaitUntil { redeem.findViewById<View>(R.id.progressView).visibility == View.GONE }
        assertEquals(View.GONE, redeem.findViewById<View>(R.id.mb_redeem_code_result_panel).visibility)
    }
}
