/*
 * Drives the account screens under Robolectric: devices, inbox, code redemption, account details
 * with the purchase result, and buying a package. Each test signs in through TestApi, builds an
 * activity, then waits on a condition that joins what the screen shows with what the account
 * object records. A pass therefore checks both the views and the change the screen made through
 * the API. AppTest starts and stops the app around each test.
 */
package com.misazo

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBBuyPackageActivity
import com.misazo.activity.mobile.ui.activity.MBDevicesActivity
import com.misazo.activity.mobile.ui.activity.MBNotificationActivity
import com.misazo.activity.mobile.ui.activity.MBRedeemCodeActivity
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {

    @Test
    fun devicesListTheSignInsAndOneCanBeRemoved() {
        val account = TestApi.signIn()
        TestApi.state().issueTokens(account)
        val devices = Robolectric.buildActivity(MBDevicesActivity::class.java).setup().get()
        TestApi.awaitUntil { TestApi.items(devices, R.id.mb_devices_recycler_view) == 2 }
        val list = devices.findViewById<RecyclerView>(R.id.mb_devices_recycler_view)
        // Rows are laid out after the adapter reports its count, so the first holder is waited for
        // on its own before its remove icon is clicked.
        TestApi.awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cell_mb_device_remove_image_view).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The removal must show in two places once the dialog's positive button is pressed: the
        // account keeps one device, and the list redraws to one row.
        TestApi.awaitUntil { account.devices.size == 1 && TestApi.items(devices, R.id.mb_devices_recycler_view) == 1 }
    }

    @Test
    fun inboxShowsMessagesAndMarksThemRead() {
        val account = TestApi.signIn()
        val inbox = Robolectric.buildActivity(MBNotificationActivity::class.java).setup().get()
        // Opening the inbox alone should mark both messages read; no tap is made.
        TestApi.awaitUntil { TestApi.items(inbox, R.id.mb_notification_recycler_view) == 2 && account.inboxRead.size == 2 }
    }

    @Test
    fun redeemRefusesAnEmptyCodeAndTheStandInRefusesAnyOther() {
        TestApi.signIn()
        val redeem = Robolectric.buildActivity(MBRedeemCodeActivity::class.java).setup().get()
        // Submitting an empty field is refused on the screen itself, which sets an error on the
        // code field.
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        assertNotNull(redeem.findViewById<EditText>(R.id.mb_redeem_code_code_edit_text).error)
        TestApi.type(redeem, R.id.mb_redeem_code_code_edit_text, "GIFT-2026")
        redeem.findViewById<android.widget.CheckBox>(R.id.mb_redeem_code_check_box).isChecked = true
        TestApi.press(redeem, R.id.mb_redeem_code_submit_button)
        // The progress view going away marks the request as finished. The result panel then
        // staying hidden means the code was not accepted.
        TestApi.awaitUntil { redeem.findViewById<View>(R.id.progressView).visibility == View.GONE }
        assertEquals(View.GONE, redeem.findViewById<View>(R.id.mb_redeem_code_result_panel).visibility)
    }

    @Test
    fun accountDetailsAndThePurchaseResultShowTheAccountsPackage() {
        val account = TestApi.signIn()
        val details = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBAccountDetailActivity::class.java).setup().get()
        // Details are awaited first. Then hasPackage is set, and the result screen is built
        // afresh, so it reads the package on its own load and must name it mobile-monthly.
        TestApi.awaitUntil { TestApi.items(details, R.id.mb_account_recycler_view) > 0 }
        // Only test code gives an account a package.
        account.hasPackage = true
        val result = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBBuyPackageResultActivity::class.java).setup().get()
        TestApi.awaitUntil { result.findViewById<android.widget.TextView>(R.id.mb_buy_package_result_package_name_text_view).text == "mobile-monthly" }
    }

    @Test
    fun buyingAPackageWithoutAStoreEndsUnpaid() {
        val account = TestApi.signIn()
        val buy = Robolectric.buildActivity(MBBuyPackageActivity::class.java).setup().get()
        TestApi.awaitUntil { TestApi.items(buy, R.id.mb_buy_package_recycler_view) == 2 }
        val list = buy.findViewById<RecyclerView>(R.id.mb_buy_package_recycler_view)
        TestApi.awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        // Clicking the first package card starts the purchase.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // No Google Play here: the app offers the package's other store SKU, which the pre-purchase
        // check refuses, and the app says it cannot proceed.
        TestApi.awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog's message is the raw code unknown_sku, and hasPackage staying false shows the
        // account gained nothing.
        assertEquals("unknown_sku", (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertTrue(!account.hasPackage)
    }
}
