/*
 * Covers the television settings area and the screens reached from it. Most tests open the main
 * tabs, switch to the settings tab and read the page in its content container. That page changes
 * when a menu button gains focus, so tests focus buttons rather than click them. Screens started
 * by a click are checked through intents queued on the shadow activity, then built with
 * Robolectric when the test continues into them. Results are read from the account returned by
 * TestApi.signIn and from Config.
 */
package com.misazo

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.util.AppLanguageElement
import com.misazo.setting.tv.TVSettingChangeLanguageFragment
import com.misazo.setting.tv.TVSettingHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config as RobolectricConfig

@RobolectricConfig(qualifiers = "television")
class TvSettingsTest : AppTest() {
    /**
     * Opens the main tabs and switches to settings. Both are returned so tests can read the
     * intents started by the tabs activity.
     */
    private fun settings(): Pair<TVMainTabsActivity, TVSettingHomeFragment> {
        val tabs = TestApi.tvMainTabs()
        return tabs to TestApi.openTab(tabs, R.id.menu_setting_panel) as TVSettingHomeFragment
    }

    /**
     * The page now shown beside the settings menu; null until the first page is attached.
     */
    private fun content(home: TVSettingHomeFragment): Fragment? = home.childFragmentManager.findFragmentById(R.id.settings_content_container)

    @Test
    fun accountInfoShowsTheAccountAndTheLanguagePageRestartsTheAppInTheChoice() {
        val (tabs, home) = settings()
        // Waits until the account page shows the signed-in email.
        TestApi.awaitUntil { content(home)?.view?.findViewById<TextView>(R.id.tv_setting_account_info_email_text_view)?.text?.contains("@example.com") == true }
        // No package registered: the package list holds the one row that says so.
        TestApi.awaitUntil { content(home)?.view?.findViewById<androidx.leanback.widget.VerticalGridView>(R.id.tv_setting_account_package_horizontal_grid_view)?.adapter?.itemCount == 1 }

        // Focus, not a click, swaps the content page to the language chooser.
        home.view!!.findViewById<View>(R.id.tv_setting_account_change_language_button).requestFocus()
        var language: TVSettingChangeLanguageFragment? = null
        // also stores each candidate, so the wait ends with the chooser held in language.
        TestApi.awaitUntil { (content(home) as? TVSettingChangeLanguageFragment).also { language = it } != null }
        language!!.view!!.findViewById<View>(R.id.tv_setting_language_thai_button).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs posted work so the choice is saved and the restart intent recorded before the
        // checks.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(AppLanguageElement.Thai, Config.getInstance(context).getSelectedLanguageElement())
        assertEquals(TVSplashActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
        // After the restart the menu and the settings read in Thai.
        Robolectric.buildActivity(TVSplashActivity::class.java).setup()
        val (thaiTabs, thaiHome) = settings()
        // Entry 7 of leftMenu is the settings label, expected here in its Thai form.
        assertEquals("ตั้งค่า", thaiTabs.resources.getStringArray(R.array.leftMenu)[7])
        assertEquals("ออกจากระบบ", thaiHome.view!!.findViewById<TextView>(R.id.tv_setting_sign_out_button).text.toString())
    }

    @Test
    fun aboutNetworkCheckAndHelpThenSignOutReturnsToTheSplashSignedOut() {
        val (tabs, home) = settings()
        // Calls the focus listener directly to switch pages, without moving focus.
        home.view!!.findViewById<View>(R.id.tv_setting_about_button).let { it.onFocusChangeListener.onFocusChange(it, true) }
        TestApi.awaitUntil { content(home) is com.misazo.setting.tv.TVSettingAboutFragment && content(home)?.view != null }
        // The playback entry leads to the network check (which dials the service's own hosts, so it is only opened here).
        home.view!!.findViewById<View>(R.id.tv_setting_playback_button).let { it.onFocusChangeListener.onFocusChange(it, true) }
        // The check-network button exists only once the playback page is attached.
        TestApi.awaitUntil { content(home)?.view?.findViewById<View>(R.id.tv_setting_check_network_button) != null }
        content(home)!!.view!!.findViewById<View>(R.id.tv_setting_check_network_button).performClick()
        // nextStartedActivity takes queued intents in order, so each check sees the screen its own
        // click started.
        assertEquals(com.misazo.setting.tv.networkchecker.TVCheckNetworkActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
        home.view!!.findViewById<View>(R.id.tv_setting_help_center_button).performClick()
        assertEquals(com.misazo.activity.tv.ui.TVHelpCenterActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
        home.view!!.findViewById<View>(R.id.tv_setting_sign_out_button).performClick()
        // One press both clears the login flag and starts the splash, which is checked last.
        assertFalse(Config.getInstance(context).isLogIn)
        // The newer settings screens read the sign-in through CommonConfig, which must not keep the old account.
        assertFalse(com.misazo.data.config.CommonConfig.isLogin())
        assertEquals(TVSplashActivity::class.java.name, shadowOf(tabs).nextStartedActivity.component?.className)
    }

    @Test
    fun subProfilesAreChosenAndAddedWithAName() {
        val account = TestApi.signIn()
        // lek's id is drawn first but its profile is added second, so list order, not id order,
        // decides the cells.
        val lek = TestApi.state().nextSubProfileId()
        // Each profile is an array of strings with the id at index 0 and the name at index 1.
        account.subProfiles.add(arrayOf(TestApi.state().nextSubProfileId().toString(), "Noi", "1", "false"))
        account.subProfiles.add(arrayOf(lek.toString(), "Lek", "2", "true"))
        val select = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVProfileSelectActivity::class.java).setup().get()
        // A lambda, so each wait re-reads the current texts.
        val names = { cards(select) }
        TestApi.awaitUntil { names().containsAll(listOf("Noi", "Lek")) }
        // The cells keep their order: after the main profile and Noi comes Lek.
        val container = select.findViewById<android.view.ViewGroup>(R.id.tv_profile_select_container)
        (container.getChildAt(2) as android.view.ViewGroup).getChildAt(0).performClick()
        // Selecting stores the profile's id and restarts through the splash.
        assertEquals(lek, Config.getInstance(context).selectedSubProfileID)
        assertEquals(TVSplashActivity::class.java.name, shadowOf(select).nextStartedActivity.component?.className)

        val edit = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVProfileEditActivity::class.java).setup().get()
        // Saving the untouched form adds one profile, so two become three.
        TestApi.press(edit, R.id.tv_profile_edit_save_button)
        assertEquals(3, account.subProfiles.size)
        // The avatar picker lists the templates as Leanback cards; the second one is chosen.
        TestApi.press(edit, R.id.tv_profile_edit_avatar_group)
        // The picker is started for a result, so its intent comes from the result queue.
        val pickIntent = shadowOf(edit).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVProfileAvatarSelectActivity::class.java, pickIntent.intent).setup().get()
        var avatars = emptyList<androidx.leanback.widget.ImageCardView>()
        // Waits for at least two avatar cards and keeps the latest list in avatars.
        TestApi.awaitUntil { TestApi.views(picker.window.decorView).filterIsInstance<androidx.leanback.widget.ImageCardView>().toList().also { avatars = it }.size >= 2 }
        avatars[1].performClick()
        // The picker's result code and intent are handed back to edit by hand, since the two
        // activities were built separately.
        shadowOf(edit).receiveResult(pickIntent.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        TestApi.type(edit, R.id.cell_tv_profile_edit_name_edit_text, "Dao")
        TestApi.press(edit, R.id.tv_profile_edit_save_button)
        // The wait needs the typed name at index 1 and "2" at index 2 after the second card was
        // picked.
        TestApi.awaitUntil { account.subProfiles.any { it[1] == "Dao" && it[2] == "2" } }
    }

    private fun cards(activity: android.app.Activity): List<String> =
        TestApi.views(activity.window.decorView).mapNotNull { (it as? TextView)?.text?.toString() }.toList()

    @Test
    fun devicesListTheSignInsAndOneCanBeRemoved() {
        val account = TestApi.signIn()
        // After issueTokens the list is expected to hold two devices.
        TestApi.state().issueTokens(account)
        val devices = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVDevicesActivity::class.java).setup().get()
        val list = devices.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tv_devices_recycler_view)
        TestApi.awaitUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        // Removing asks for confirmation, and confirming must bring both the account's devices and
        // the list down to one.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cell_tv_device_remove_button).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        TestApi.awaitUntil { account.devices.size == 1 && list.adapter?.itemCount == 1 }
    }

    @Test
    fun deleteAccountRefusesAWrongPasswordThenDeletes() {
        val account = TestApi.signIn()
        val screen = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVAccountDeleteActivity::class.java).setup().get()
        screen.findViewById<android.widget.CheckBox>(R.id.tv_delete_account_agree_check_box).isChecked = true
        // A wrong password comes first, then the right one; deleted must stay false after the
        // first try and be true after the second.
        for ((password, deleted) in listOf("wrong" to false, "secret1" to true)) {
            // Keeps the last dialog, so the wait below needs a new, showing dialog with a text
            // field.
            val before = ShadowDialog.getLatestDialog()
            TestApi.press(screen, R.id.tv_delete_account_next_button)
            TestApi.awaitUntil { ShadowDialog.getLatestDialog().let { it !== before && it?.isShowing == true && editText(it) != null } }
            val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            editText(dialog)!!.setText(password)
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until another dialog has become the latest before reading the account.
            TestApi.awaitUntil { ShadowDialog.getLatestDialog() !== dialog }
            assertEquals(deleted, account.deleted)
        }
    }

    private fun editText(dialog: android.app.Dialog): android.widget.EditText? =
        dialog.window?.decorView?.let { TestApi.views(it).filterIsInstance<android.widget.EditText>().firstOrNull() }

    @Test
    fun playbackSpecShowsTheDevicesHardwareCodecs() {
        TestApi.signIn()
        // A box with hardware AVC and VP9 encoders, as the screen expects to find.
        for (mime in listOf("video/avc", "video/x-vnd.on2.vp9")) {
            org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("$mime.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(android.media.MediaFormat.createVideoFormat(mime, 1920, 1080)).setIsEncoder(true)
                    .setColorFormats(intArrayOf(android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)).build())
                .build())
        }
        // The default display reports HDR10 with a maximum luminance of 500, a maximum average of
        // 250 and a minimum of 0.1.
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setDisplayHdrCapabilities(android.view.Display.DEFAULT_DISPLAY,
            500f, 250f, 0.1f, android.view.Display.HdrCapabilities.HDR_TYPE_HDR10)
        val spec = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVPlaybackSpecActivity::class.java).setup().get()
        // The wait needs AVC to appear in the hardware text.
        TestApi.awaitUntil { spec.findViewById<TextView>(R.id.tv_supported_hardware_textview).text.contains("AVC") }
    }

    @Test
    fun subtitleStyleKeepsTheChosenTextColour() {
        val screen = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVSettingSubtitleActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_setting_subtitle_text_button).requestFocus()
        val grid = screen.findViewById<androidx.leanback.widget.VerticalGridView>(R.id.tv_setting_subtitle_vertical_grid_view)
        var option: View? = null
        // Takes the first view with a click listener in the first row, once that row is bound.
        TestApi.awaitUntil { grid.findViewHolderForAdapterPosition(0)?.itemView?.let { row -> firstClickable(row) }.also { option = it } != null }
        option!!.performClick()
        // The chosen colour is stored in the SettingSubtitlle preferences under the key text.
        assertTrue(screen.getSharedPreferences("SettingSubtitlle", android.content.Context.MODE_PRIVATE).contains("text"))
    }

    /**
     * First view under the given one, as TestApi.views yields them, that has a click listener;
     * null if none does.
     */
    private fun firstClickable(view: View): View? = TestApi.views(view).firstOrNull { it.hasOnClickListeners() }

    @Test
    fun errorScreenShowsTheErrorAndItsButtonReopensTheScreen() {
        val tabs = Robolectric.buildActivity(TVSplashActivity::class.java).setup().get()
        // Calls the navigation helper from the Koin context directly, passing the message texts,
        // the button label and the class name to reopen.
        org.koin.core.context.GlobalContext.get().get<com.misazo.ui.util.NavigateHelper>()
            .navigateToTVScreenError(tabs, "Cannot connect", "Check the network.", "Retry", true, "sidemenu.TVMainTabsActivity")
        // Other screens may be queued first, so the sequence takes intents until the error
        // screen's. If none is queued, first throws.
        val next = generateSequence { shadowOf(tabs).nextStartedActivity }.first { it.component?.className == com.misazo.activity.tv.ui.TVScreenErrorActivity::class.java.name }
        val error = Robolectric.buildActivity(com.misazo.activity.tv.ui.TVScreenErrorActivity::class.java, next).setup().get()
        // The second text argument is shown as the message.
        assertEquals("Check the network.", error.findViewById<TextView>(R.id.mb_message_textView).text.toString())
        TestApi.press(error, R.id.mb_refresh_button)
        // Refresh opens the class named in the last argument.
        assertEquals(TVMainTabsActivity::class.java.name, shadowOf(error).nextStartedActivity.component?.className)
    }
}
