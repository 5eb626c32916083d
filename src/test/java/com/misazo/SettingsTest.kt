/*
 * Tests cover account and preference screens: password change, language switch, subtitle style,
 * sub-profile choice and editing, account deletion and device info. Most tests sign in through
 * TestApi and act through views, menu callbacks and the latest AlertDialog from ShadowDialog. They
 * check the account object, Config, SharedPreferences or the next started intent. Tests that go
 * through several dialogs compare dialog instances to tell a new dialog from the one just closed.
 */
package com.misazo

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBChangePasswordActivity
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class SettingsTest : AppTest() {
    @Test
    fun changePasswordRefusesAMismatchThenChangesIt() {
        val account = TestApi.signIn()
        val screen = Robolectric.buildActivity(MBChangePasswordActivity::class.java).setup().get()
        // The fields may appear later than setup, so typing waits for the new-password field.
        TestApi.awaitUntil { screen.findViewById<EditText>(R.id.mb_set_new_password_edit_text) != null }
        TestApi.type(screen, R.id.mb_set_new_password_edit_text, "next-secret")
        TestApi.type(screen, R.id.mb_set_new_password_confirm_edit_text, "other-secret")
        TestApi.press(screen, R.id.mb_set_new_password_submit_button)
        // A mismatch shows either a dialog or an error on the confirm field, and either is
        // accepted. The password must still be secret1 afterwards.
        TestApi.awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true || screen.findViewById<EditText>(R.id.mb_set_new_password_confirm_edit_text).error != null }
        assertEquals("secret1", account.password)

        // Only the confirm field is typed again; the new-password field still holds next-secret.
        TestApi.type(screen, R.id.mb_set_new_password_confirm_edit_text, "next-secret")
        TestApi.press(screen, R.id.mb_set_new_password_submit_button)
        // Success changes the stored password and finishes the screen.
        TestApi.awaitUntil { account.password == "next-secret" && screen.isFinishing }
    }

    @Test
    fun settingsMenuOpensLanguageWhichSwitchesTheAppAndRestartsIt() {
        TestApi.signIn()
        val settings = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBSettingActivity::class.java).setup().get()
        settings.onSettingMenuItemSelected(com.misazo.activity.mobile.ui.adapter.MBSettingMenu.ChangeLanguage.position)
        val next = org.robolectric.Shadows.shadowOf(settings).nextStartedActivity
        assertEquals(com.misazo.activity.mobile.ui.activity.MBChangeLanguageActivity::class.java.name, next.component?.className)
        val language = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBChangeLanguageActivity::class.java, next).setup().get()
        val list = language.findViewById<RecyclerView>(R.id.mb_change_language_recycler_view)
        // AppLanguageElement.Thai.key also serves as that language's row position in the list.
        TestApi.awaitUntil { list.findViewHolderForAdapterPosition(com.misazo.activity.util.AppLanguageElement.Thai.key) != null }
        list.findViewHolderForAdapterPosition(com.misazo.activity.util.AppLanguageElement.Thai.key)!!.itemView.performClick()
        TestApi.press(language, R.id.mb_change_language_save_button)
        // Saving restarts the app by starting MBSplashActivity.
        assertEquals(com.misazo.activity.mobile.ui.activity.MBSplashActivity::class.java.name,
            org.robolectric.Shadows.shadowOf(language).nextStartedActivity.component?.className)
        // The newer screens read the same setting.
        assertEquals(com.misazo.activity.util.AppLanguageElement.Thai, com.misazo.data.config.util.AppLanguage.getAppLanguageConfig(language))
        // After the restart the tabs read in Thai.
        Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBSplashActivity::class.java).setup()
        val main = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBMainActivity::class.java).setup().get()
        // The movie tab's title is compared with its Thai text.
        assertEquals("ภาพยนตร์", main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.mb_main_nav_view)
            .menu.findItem(R.id.navigation_movie_home).title.toString())
    }

    @Test
    fun subtitleStyleKeepsTheChosenColourUntilReset() {
        // This screen is opened without signing in.
        val screen = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBSettingSubtitleActivity::class.java).setup().get()
        // Style choices are kept in the SettingSubtitlle preferences file, under keys such as
        // text.
        val style = screen.getSharedPreferences("SettingSubtitlle", android.content.Context.MODE_PRIVATE)
        screen.onSettingMenuItemSelected(com.misazo.activity.mobile.ui.adapter.MBSettingSubtitleMenu.Text.position)
        val colours = latestDialog().listView
        // The click at position 2 picks the third colour. The stored value is the localised name
        // of Red, not a colour code.
        colours.performItemClick(colours, 2, 2)
        TestApi.awaitUntil { style.getString("text", null) == screen.getString(R.string.Red) }
        TestApi.press(screen, R.id.mb_setting_subtitle_reset_button)
        // Reset writes White back under the same key.
        assertEquals(screen.getString(R.string.White), style.getString("text", null))
    }

    @Test
    fun choosingASubProfileSelectsItForTheApp() {
        val account = TestApi.signIn()
        val chooser = Robolectric.buildActivity(MBSubProfileActivity::class.java).setup().get()
        val list = chooser.findViewById<RecyclerView>(R.id.mb_sub_profile_list_recycler_view)
        TestApi.awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Each sub-profile row is a string array whose first element is the id, and position 0 of
        // the list is that first row.
        assertEquals(account.subProfiles[0][0].toInt(), com.misazo.activity.Config.getInstance(chooser).selectedSubProfileID)
    }

    /**
     * The cast fails if the latest dialog is null or is not an appcompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    @Test
    fun deleteAccountRefusesAWrongPasswordThenDeletesAndSignsOut() {
        val account = TestApi.signIn()
        val screen = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBDeleteAccountActivity::class.java).setup().get()
        // Ticking the agreement first lets the next button go ahead to the password dialog.
        screen.findViewById<android.widget.CheckBox>(R.id.mb_delete_account_agree_check_box).isChecked = true
        TestApi.press(screen, R.id.mb_delete_account_next_button)
        // The first pass types a wrong password and expects no deletion. The second types secret1
        // and expects deletion.
        for ((password, deleted) in listOf("wrong" to false, "secret1" to true)) {
            TestApi.awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = latestDialog()
            (dialog.window!!.decorView.findViewsWithType(EditText::class.java).first() as EditText).setText(password)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // The wait lasts until a different dialog instance appears, which is the result of the
            // password check.
            TestApi.awaitUntil { latestDialog() !== dialog }
            assertEquals(deleted, account.deleted)
            if (!deleted) {
                // Closing the error dialog and pressing next again restarts the flow for the
                // second pass.
                latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
                TestApi.press(screen, R.id.mb_delete_account_next_button)
                // The wait is for a dialog with an EditText, so the second pass does not type into
                // the error dialog.
                TestApi.awaitUntil { latestDialog().isShowing && latestDialog().window!!.decorView.findViewsWithType(EditText::class.java).isNotEmpty() }
            }
        }
        // Confirming the dialog shown after deletion signs the user out, seen through isLogIn.
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestApi.awaitUntil { !com.misazo.activity.Config.getInstance(screen).isLogIn }
    }

    @Test
    fun subProfileNeedsANameAndIsAdded() {
        val account = TestApi.signIn()
        val screen = Robolectric.buildActivity(MBSubProfileActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.mb_sub_profile_list_recycler_view)
        TestApi.awaitUntil { list.adapter != null && list.findViewHolderForAdapterPosition(0) != null }
        // The last cell of the list is "add a profile".
        list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView.performClick()
        TestApi.awaitUntil { screen.findViewById<EditText>(R.id.mb_sub_profile_edit_profile_name) != null }
        // Saving with an empty name adds nothing, so the count stays at the one profile present
        // after sign-in.
        TestApi.press(screen, R.id.mb_sub_profile_edit_save_button)
        assertEquals(1, account.subProfiles.size)
        TestApi.type(screen, R.id.mb_sub_profile_edit_profile_name, "Noi")
        TestApi.press(screen, R.id.mb_sub_profile_edit_save_button)
        TestApi.awaitUntil { account.subProfiles.size == 2 }
        // Element 1 of a profile row is its name.
        assertEquals("Noi", account.subProfiles[1][1])
    }

    @Test
    fun subProfileIsRenamedThenDeleted() {
        val account = TestApi.signIn()
        // A second profile is added straight to the account, with its id from nextSubProfileId and
        // the name Noi.
        account.subProfiles.add(arrayOf(TestApi.state().nextSubProfileId().toString(), "Noi", "1", "false"))
        val screen = Robolectric.buildActivity(MBSubProfileActivity::class.java).setup().get()
        for (step in listOf("rename", "delete")) {
            // Each step goes back into edit mode, then opens the row at position 1, which is the
            // added profile.
            TestApi.press(screen, R.id.mb_sub_profile_edit_button)
            TestApi.awaitUntil { screen.findViewById<RecyclerView>(R.id.mb_sub_profile_list_recycler_view)?.findViewHolderForAdapterPosition(1) != null }
            screen.findViewById<RecyclerView>(R.id.mb_sub_profile_list_recycler_view).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            TestApi.awaitUntil { screen.findViewById<EditText>(R.id.mb_sub_profile_edit_profile_name) != null }
            if (step == "rename") {
                TestApi.type(screen, R.id.mb_sub_profile_edit_profile_name, "Nid")
                TestApi.press(screen, R.id.mb_sub_profile_edit_save_button)
                // The rename counts as finished once the stored name changes and the edit form's
                // name field has left the screen.
                TestApi.awaitUntil { account.subProfiles[1][1] == "Nid" && screen.findViewById<EditText>(R.id.mb_sub_profile_edit_profile_name) == null }
            } else {
                TestApi.press(screen, R.id.mb_sub_profile_edit_delete_button)
                // Deleting leaves only the first profile.
                TestApi.awaitUntil { account.subProfiles.size == 1 }
            }
        }
    }

    @Test
    fun settingsMenuOpensDeviceInfoWithThisDevicesModel() {
        TestApi.signIn()
        val settings = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBSettingActivity::class.java).setup().get()
        // The CheckConnection menu item starts the device info screen, which is built from the
        // captured intent.
        settings.onSettingMenuItemSelected(com.misazo.activity.mobile.ui.adapter.MBSettingMenu.CheckConnection.position)
        val info = Robolectric.buildActivity(com.misazo.activity.mobile.ui.activity.MBDeviceInfoActivity::class.java,
            org.robolectric.Shadows.shadowOf(settings).nextStartedActivity).setup().get()
        val model = info.findViewById<android.widget.TextView>(R.id.mb_device_model_textiew).text.toString()
        // The expected text is the label, a colon and space, then Build.MODEL as it reads at run
        // time.
        assertEquals(info.getString(R.string.device_model) + ": " + android.os.Build.MODEL, model)
    }
}

/**
 * The extension collects every view under this one through TestApi.views and keeps instances of
 * type, subclasses included. It is private to this file and used by the delete-account test.
 */
private fun View.findViewsWithType(type: Class<out View>): List<View> = TestApi.views(this).filter { type.isInstance(it) }.toList()
