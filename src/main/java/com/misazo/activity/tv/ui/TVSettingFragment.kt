/*
 * Builds the settings screen shown inside a Leanback browse container and switches its layout
 * between signed-in and signed-out states. setupUI finds every view, wires click handlers that
 * open other TV activities or confirm dialogs, and wires focus handlers so that moving D-pad focus
 * onto a left-hand menu button shows at most one of four right-hand panels: account info, buy
 * package, language or policy. onResume fetches the profile once through the API, hiding both
 * panels behind a progress bar until a success or failure callback restores them and fills the
 * account text. Language changes and sign-out write to the shared Config singleton and then
 * restart the splash activity in a cleared task. While the fragment is started, it also receives
 * key-press events from EventBus and moves focus along each view's declared next-focus ids.
 */
package com.misazo.activity.tv.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapter
import androidx.leanback.app.BrowseSupportFragment.MainFragmentAdapterProvider

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.PackageElement
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.tv.event.KeyPressEvent
import com.misazo.activity.util.AppLanguageElement

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Also implements MainFragmentAdapterProvider, so a BrowseSupportFragment host can obtain the
 * adapter below and pass it entrance-transition state.
 */
class TVSettingFragment : Fragment(), MainFragmentAdapterProvider {
    val TAG = "TVSettingFragment"

    lateinit var mSettingLeftPanel: LinearLayout
    lateinit var mSettingRightPanel: LinearLayout

    lateinit var mAccountInfoPanel: LinearLayout
    lateinit var mAccountDeleteButton: Button

    lateinit var mProgressBar: ProgressBar

    internal val mMainFragmentAdapter: SettingFragmentAdapterImpl = SettingFragmentAdapterImpl(this)

    lateinit var mSpacerView: View

    lateinit var mSigninButton: Button
    lateinit var mSignoutButton: Button

    lateinit var mPolicyButton: Button
    lateinit var mPolicyPanel: LinearLayout

    lateinit var mAccountInfoButton: Button

    lateinit var mAccountBuyPackageButton: Button
    lateinit var mBuyPackagePanel: LinearLayout

    lateinit var mUsernameTextView: TextView
    lateinit var mFullNameTextView: TextView
    lateinit var mMobileTextView: TextView
    lateinit var mAccountEmailTextView: TextView
    lateinit var mSubscriptionDetailTextView: TextView

    lateinit var mVersionTextView: TextView

    lateinit var mLanguageAutoButton: Button
    lateinit var mLanguageThaiButton: Button
    lateinit var mLanguageEnglishButton: Button

    lateinit var mChangeProfileButton: Button

    lateinit var mTermButton: Button
    lateinit var mPrivacyButton: Button
    lateinit var mCookieButton: Button

    lateinit var mChangeLanguagePanel: LinearLayout
    lateinit var mChangeLanguageButton: Button

    lateinit var mChecknetworkButton: Button

    lateinit var mPlaybackButton: Button
    lateinit var mAccountDevicesButton: Button
    lateinit var mSettingSubtitleButton : Button
    lateinit var mRedeemCodeButton: Button


    /**
     * Cached profile from the last successful fetch; while it is non-null, loadAccountInfo returns
     * without calling the API, so the fetch runs once per fragment instance.
     */
    var mProfileElement: ProfileElement? = null
    var mPackagesList: List<PackageElement>? = null

    /**
     * Written only through setEntranceTransitionState, which the browse host reaches via
     * SettingFragmentAdapterImpl.
     */
    internal var mEntranceTransitionState: Boolean = true


    //on create
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_tv_setting, container, false)
        // All lateinit views are assigned here, before onViewCreated and any listener can touch
        // them.
        setupUI(rootView)



        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Makes sure the panels start visible with the spinner hidden; onResume may hide them
        // again while a profile load is in flight.
        stopLoadingUI()

        // The font lookup needs a live activity, so nothing is changed when the activity is
        // missing or finishing.
        if (activity == null || activity!!.isFinishing) {

        }else{
            // Every menu button gets the same Noto Sans face; if loading the font throws, the
            // exception is swallowed and the buttons keep the typeface from the layout.
            try {
                val noto_sans =
                    ResourcesCompat.getFont(requireActivity(), R.font.notosans)

                mAccountBuyPackageButton.setTypeface(noto_sans)
                mAccountInfoButton.setTypeface(noto_sans)

                mSigninButton.setTypeface(noto_sans)
                mSignoutButton.setTypeface(noto_sans)

                mLanguageAutoButton.setTypeface(noto_sans)
                mLanguageThaiButton.setTypeface(noto_sans)
                mLanguageEnglishButton.setTypeface(noto_sans)

                mChangeProfileButton.setTypeface(noto_sans)

                mPolicyButton.setTypeface(noto_sans)
                mTermButton.setTypeface(noto_sans)
                mPrivacyButton.setTypeface(noto_sans)
                mCookieButton.setTypeface(noto_sans)

                mChangeLanguageButton.setTypeface(noto_sans)
                mChecknetworkButton.setTypeface(noto_sans)

                mPlaybackButton.setTypeface(noto_sans)
                mAccountDevicesButton.setTypeface(noto_sans)
                mRedeemCodeButton.setTypeface(noto_sans)

                mSettingSubtitleButton.setTypeface(noto_sans)


            }catch (ex :Exception){
            }

        }

    }

    //on create interface
    private fun setupUI(rootView: View) {

        // The left panel holds the menu buttons and the right panel holds the detail panels;
        // showLoadingUI and stopLoadingUI toggle both together.
        mSettingLeftPanel = rootView.findViewById(R.id.tv_setting_left_panel)
        mSettingRightPanel = rootView.findViewById(R.id.tv_setting_right_panel)


        mAccountInfoPanel = rootView.findViewById(R.id.tv_setting_account_info_panel)
        mPolicyPanel = rootView.findViewById(R.id.tv_setting_policy_panel)

        mProgressBar = rootView.findViewById(R.id.tv_setting_progress_bar)



        //button
        //setup menu
        mAccountInfoPanel = rootView.findViewById(R.id.tv_setting_account_info_panel)
        mAccountInfoButton = rootView.findViewById(R.id.tv_setting_account_info_button)
        mChangeLanguagePanel = rootView.findViewById(R.id.tv_setting_change_language_panel)

        // A click does the same as gaining focus: it shows only the account info panel.
        mAccountInfoButton.setOnClickListener {
            onProfileButtonPressed()
        }


        // This listener also fires when showButtonForSignedIn requests focus here, so the account
        // info panel appears without any key press.
        mAccountInfoButton.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus -> // When returning to this screen, make the account info panel visible
                if (hasFocus) {
                    onProfileButtonPressed()
                }
            }


        // Clicking opens the package purchase screen, while merely focusing the button shows the
        // buy-package panel on the right.
        mAccountBuyPackageButton = rootView.findViewById(R.id.tv_setting_account_package_button)
        mAccountBuyPackageButton.setOnClickListener {
            onBuyPackageButtonPressed()
        }
        mAccountBuyPackageButton.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    onBuyPackageButtonFocused()
                }
            }

        mBuyPackagePanel = rootView.findViewById(R.id.tv_setting_buy_package_panel)


        // Focus shows the language panel; a click moves focus into that panel onto the Auto
        // language button.
        mChangeLanguageButton =
            rootView.findViewById(R.id.tv_setting_account_change_language_button)

        mChangeLanguageButton.setOnClickListener {
            onChangeLanguageButtonPressed()
        }

        // The handler gets both focus gains and losses, but it acts only on a gain, so the
        // language panel stays visible after focus moves into it.
        mChangeLanguageButton.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                onChangeLanguageButtonFocus(hasFocus)
            }

        // Clicking opens the profile picker activity with a fade, and focusing hides all four
        // detail panels.
        mChangeProfileButton = rootView.findViewById(R.id.tv_setting_profile_button)

        mChangeProfileButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVProfileSelectActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        // Hides every detail panel, because this button has no panel of its own.
        mChangeProfileButton.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    mChangeLanguagePanel.visibility = View.GONE
                    mBuyPackagePanel.visibility = View.GONE
                    mAccountInfoPanel.visibility = View.GONE
                    mPolicyPanel.visibility = View.GONE
                }

            }

        // Focus shows the policy panel; a click moves focus to the terms button inside it.
        mPolicyButton = rootView.findViewById(R.id.tv_setting_policy_button)
        mPolicyButton.setOnClickListener {
            onPolicyButtonPressed()
        }
        mPolicyButton.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onPolicyButtonFocus(
                hasFocus
            )
        }


        // Focus on each of these launcher buttons hides all detail panels, and a click starts the
        // matching activity with the shared fade-in and fade-out animation.
        mChecknetworkButton = rootView.findViewById(R.id.tv_setting_check_network_button)
        mChecknetworkButton.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onChecknetworkButtonFocus(
                hasFocus
            )
        }
        mChecknetworkButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVCheckNetworkActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        mPlaybackButton = rootView.findViewById(R.id.tv_setting_playback_button)
        mPlaybackButton.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onPlaybackButtonFocus(
                hasFocus
            )
        }
        mPlaybackButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVPlaybackSpecActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        // Reuses onPlaybackButtonFocus because it needs the same behavior, hiding all detail
        // panels.
        mAccountDevicesButton  = rootView.findViewById(R.id.tv_setting_account_devices_button)
        mAccountDevicesButton.onFocusChangeListener =  View.OnFocusChangeListener { v, hasFocus ->
            onPlaybackButtonFocus(
                hasFocus
            )
        }
        mAccountDevicesButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVDevicesActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        mRedeemCodeButton = rootView.findViewById(R.id.tv_setting_redeem_code_button)
        mRedeemCodeButton.onFocusChangeListener =  View.OnFocusChangeListener { v, hasFocus ->
            onPlaybackButtonFocus(
                hasFocus
            )
        }
        mRedeemCodeButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVRedeemCodeActivity::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        // Only visible while signed out; see showButtonForSignedOut.
        mSigninButton = rootView.findViewById(R.id.tv_setting_sign_in_button)
        mSigninButton.setOnClickListener {
            onSignInButtonPressed()
        }



        // Clicking signs out and restarts the app at the splash screen; focusing hides every
        // detail panel.
        mSignoutButton = rootView.findViewById(R.id.tv_setting_sign_out_button)
        mSignoutButton.setOnClickListener {
            onSignOutButtonPressed()
        }
        mSignoutButton.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                mChangeLanguagePanel.visibility = View.GONE
                mBuyPackagePanel.visibility = View.GONE
                mAccountInfoPanel.visibility = View.GONE
                mPolicyPanel.visibility = View.GONE
            }

        }

        //setup right panel

        mUsernameTextView = rootView.findViewById(R.id.tv_setting_username_text_view)
        mFullNameTextView = rootView.findViewById(R.id.tv_setting_full_name_text_view)
        mMobileTextView = rootView.findViewById(R.id.tv_setting_mobile_text_view)
        mAccountEmailTextView = rootView.findViewById(R.id.tv_setting_account_info_email_text_view)
        mSubscriptionDetailTextView =
            rootView.findViewById(R.id.tv_setting_account_info_subscription_plan_text_view)

        mVersionTextView = rootView.findViewById(R.id.tv_setting_version_text_view)
        mVersionTextView.text = getString(R.string.version) + " 6.1.7 (617)"

        mSpacerView = rootView.findViewById(R.id.tv_setting_spacer_view)

        //Init language button
        mLanguageAutoButton = rootView.findViewById(R.id.tv_setting_language_auto_button)
        // All three language buttons go through the same confirmation dialog, differing only in
        // the AppLanguageElement passed.
        mLanguageAutoButton.setOnClickListener {
            onLanguageAutoButtonPressed()
        }
        mLanguageThaiButton = rootView.findViewById(R.id.tv_setting_language_thai_button)
        mLanguageThaiButton.setOnClickListener {
            onLanguageThaiButtonPressed()
        }
        mLanguageEnglishButton = rootView.findViewById(R.id.tv_setting_language_english_button)
        mLanguageEnglishButton.setOnClickListener {
            onLanguageEnglishButtonPressed()
        }

        // Each policy button opens its own web page through openPolicy.
        mTermButton = rootView.findViewById(R.id.tv_setting_policy_term_button)
        mTermButton.setOnClickListener {
            openPolicy("https://www.streaming.example/termofuse?apps=y")
        }
        mPrivacyButton = rootView.findViewById(R.id.tv_setting_policy_privacy_button)
        mPrivacyButton.setOnClickListener {
            openPolicy("https://www.streaming.example/privacy?apps=y")
        }
        mCookieButton = rootView.findViewById(R.id.tv_setting_policy_cookie_button)
        mCookieButton.setOnClickListener {
            openPolicy("https://www.streaming.example/cookie?apps=y")
        }

        // The delete-account and subtitle buttons start their activities on click and have no
        // focus listener, so the detail panels are left as they were.
        mAccountDeleteButton = rootView.findViewById(R.id.tv_setting_account_delete_button)
        mAccountDeleteButton.setOnClickListener {
            startActivity(Intent(requireActivity(),TVAccountDeleteActivity ::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        mSettingSubtitleButton = rootView.findViewById(R.id.tv_setting_subtitle_button)
        mSettingSubtitleButton.setOnClickListener {
            startActivity(Intent(requireActivity(),TVSettingSubtitleActivity ::class.java))
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }


        // Marks the current language as soon as the buttons exist, reading the selection from
        // Config.
        bindLanguageButton()

        // Sets the first layout from the stored login flag alone; the profile fetch in onResume
        // can later switch it to the signed-in layout or back to the signed-out one.
        determineViewVisibilityBasedOnLoginStatus()
    }

    /**
     * Chooses between the two layouts from Config's login flag, so the screen matches the stored
     * session before any network result.
     */
    private fun determineViewVisibilityBasedOnLoginStatus() {

        if (Config.getInstance(requireActivity()).isLogIn()) {
            // logged in

            showButtonForSignedIn()
        } else {
            // not logged in
            showButtonForSignedOut()

        }

    }

    /**
     * Shows the account-related menu and requests focus on the account info button, whose focus
     * listener then opens the account info panel.
     */
    private fun showButtonForSignedIn() {
        mSigninButton.visibility = View.GONE
        mAccountBuyPackageButton.visibility = View.VISIBLE
        mSignoutButton.visibility = View.VISIBLE

        mAccountInfoButton.visibility = View.VISIBLE

        mSpacerView.visibility = View.VISIBLE

        mAccountInfoPanel.visibility = View.VISIBLE

        mChangeLanguageButton.visibility = View.VISIBLE

        mChangeProfileButton.visibility = View.VISIBLE
        mPolicyButton.visibility = View.VISIBLE
        mChecknetworkButton.visibility = View.VISIBLE

        mPlaybackButton.visibility = View.VISIBLE
        mAccountDevicesButton.visibility = View.VISIBLE
        mSettingSubtitleButton.visibility = View.VISIBLE
        mRedeemCodeButton.visibility = View.VISIBLE

        mAccountInfoButton.requestFocus()
    }

    /**
     * Hides the account-related buttons and the account panel, then focuses the sign-in button so
     * the D-pad starts there.
     */
    private fun showButtonForSignedOut() {
        mSigninButton.visibility = View.VISIBLE  // request focus on this
        mAccountBuyPackageButton.visibility = View.GONE
        mSignoutButton.visibility = View.GONE

        mAccountInfoButton.visibility = View.GONE

        mSpacerView.visibility = View.GONE

        mAccountInfoPanel.visibility = View.GONE

        mChangeLanguageButton.visibility = View.GONE

        mChangeProfileButton.visibility = View.GONE
        mPolicyButton.visibility = View.GONE
        mChecknetworkButton.visibility = View.GONE

        mPlaybackButton.visibility = View.GONE
        mAccountDevicesButton.visibility = View.GONE
        mSettingSubtitleButton.visibility = View.GONE
        mRedeemCodeButton.visibility = View.GONE

        mSigninButton.requestFocus()
    }


    /**
     * Runs on first display and again after returning from another screen, such as the sign-in
     * activity; it fetches the profile only while mProfileElement is still null.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("On resume()")
        loadAccountInfo()
    }

    /**
     * Runs the visibility changes on the UI thread, leaving the account info panel as the only
     * visible detail panel.
     */
    private fun onProfileButtonPressed() {
        activity?.runOnUiThread {
            mAccountInfoPanel.visibility = View.VISIBLE
            mBuyPackagePanel.visibility = View.GONE
            mChangeLanguagePanel.visibility = View.GONE

            mPolicyPanel.visibility = View.GONE
        }



    }

    private fun onBuyPackageButtonPressed() {
        startActivity(Intent(requireActivity(), TVPackageActivity::class.java))
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Same panel swap as onProfileButtonPressed, but with the buy-package panel visible instead.
     */
    private fun onBuyPackageButtonFocused() {

        activity?.runOnUiThread {
            mAccountInfoPanel.visibility = View.GONE
            mBuyPackagePanel.visibility = View.VISIBLE
            mChangeLanguagePanel.visibility = View.GONE
            mPolicyPanel.visibility = View.GONE
        }

    }

    /**
     * The auth wall starts without clearing the task, so returning to this fragment triggers
     * onResume and a fresh profile fetch if none is cached.
     */
    private fun onSignInButtonPressed() {
        activity?.runOnUiThread {
            Toast.makeText(activity, R.string.tv_setting_sign_in, Toast.LENGTH_SHORT).show()
            startActivity(Intent(requireActivity(), TVAuthWallActivity::class.java))
        }
    }

    /**
     * Bails out without an activity because the Config call and the intent both need one.
     */
    private fun onSignOutButtonPressed() {
        if (activity == null) {
            return
        }

        activity?.runOnUiThread {
            Toast.makeText(activity, R.string.tv_setting_sign_out, Toast.LENGTH_SHORT).show()
        }
        // The session is cleared before navigating, so the splash screen sees a signed-out state.
        Config.getInstance(requireActivity()).logOut()

        // NEW_TASK together with CLEAR_TASK removes every existing activity, so Back cannot return
        // to this signed-in screen.
        val intent = Intent(requireActivity(), TVSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent)
    }

    /**
     * Hides both panels behind the spinner while the profile request is pending; stopLoadingUI
     * undoes it.
     */
    private fun showLoadingUI() {
        mProgressBar.visibility = View.VISIBLE
        mSettingLeftPanel.visibility = View.GONE
        mSettingRightPanel.visibility = View.GONE
    }

    private fun stopLoadingUI() {
        mProgressBar.visibility = View.GONE
        mSettingLeftPanel.visibility = View.VISIBLE
        mSettingRightPanel.visibility = View.VISIBLE
    }

    /**
     * Fills the account text views from mProfileElement and does nothing when there is no activity
     * or the cached profile is null.
     */
    private fun bindProfileData() {
        if (activity == null) {
            return
        }

        Timber.d("Binding profile data")

        if (mProfileElement == null) {
            Timber.d("Profile element is null ")
            return
        }


        // The local copy is still nullable, so each field read below uses safe calls and can pass
        // null to setText.
        var profileElement = mProfileElement;

        mUsernameTextView.setText(profileElement?.username)
        mFullNameTextView.setText(profileElement?.fullname)
        mMobileTextView.setText(profileElement?.mobile)
        mAccountEmailTextView.setText(profileElement?.email)

        val sPackageType = getString(R.string.tv_setting_package_type)
        val sPackageName = getString(R.string.tv_setting_package_name)
        val sExpired = getString(R.string.tv_setting_package_expired)
        // The literal "days" is stripped from the server's expiry message and the localized day
        // word is appended later, so "30 days" becomes "30 " followed by the resource string.
        var sDuration = profileElement?.package_registered?.expire_message?.replace("days","")
        val sDay = getString(R.string.days)

        // Falls back to the localized "none" text when the profile has no registered package.
        var sSubscriptionDetailTextView = getString(R.string.none)

        if (profileElement?.package_registered != null) {
            val sName = profileElement?.package_registered?._package?.name

            // Gives two lines: the package name label and name, then the expiry label with the
            // trimmed duration and day word.
            sSubscriptionDetailTextView =
                "$sPackageName : $sName" + "\n" + "$sExpired : $sDuration $sDay"
        }

        mSubscriptionDetailTextView.setText(sSubscriptionDetailTextView)


    }

    /**
     * Starts the single profile request; the result arrives through the two bound callbacks below.
     */
    private fun loadAccountInfo() {
        if (activity == null) {
            return
        }

        if (mProfileElement != null) {
            return   // already loaded
        }

        // The spinner stays up until either callback calls stopLoadingUI.
        showLoadingUI()

        Timber.d("Loading account info")

        // Function references to this fragment's callbacks are passed, so the API calls back into
        // this instance when the request ends.
        MonoMaxAPI.getProfile(
            requireActivity(),
            ::loadAccountInfoSuccess,
            ::loadAccountInfoFailed)
    }

    /**
     * Success path: store the profile, fill the account text and force the signed-in layout even
     * if the stored login flag said otherwise.
     */
    fun loadAccountInfoSuccess(profileElement: ProfileElement) {
        // The response can arrive after the fragment has been detached; without an activity the
        // callback does nothing, including leaving the cache unset.
        if (activity == null) {
            return
        }

        stopLoadingUI()
        Timber.d("Load account info success :  $profileElement")

        // Caching here makes later onResume calls skip the network request.
        mProfileElement = profileElement

        bindProfileData()
        showButtonForSignedIn()

    }

    /**
     * Failure path: code 401 clears the session, the spinner is removed, then the toast and layout
     * depend on Config's login flag checked afterwards.
     */
    fun loadAccountInfoFailed(code: Int, message: String) {
        if (activity == null) {
            return
        }

        // On 401 the stored session is cleared before the login flag is read below.
        if (code == 401) {
            // unauthorized
            Config.getInstance(requireActivity()).logOut()

        }

        stopLoadingUI()
        Timber.d("Load account info code : $code,failed : $message")

        // The toast with code and message appears only when Config still reports a login after the
        // 401 handling.
        activity?.runOnUiThread {
            if (Config.getInstance(requireContext()).isLogIn()) {
                Toast.makeText(
                    activity, "Load account failed " + " code : $code" + ", message : $message",
                    Toast.LENGTH_SHORT
                ).show()
            }

        }

        // not logged in
        if (!Config.getInstance(requireActivity()).isLogIn()) {
            // Switches to the signed-out layout only when Config reports no login.
            showButtonForSignedOut()
        }
    }

    private fun onChangeLanguageButtonPressed() {
        // Show language button
        Timber.d("on change language button pressed")

        // Moves D-pad focus from the menu into the language panel, whose visibility was already
        // set by the focus handler.
        mLanguageAutoButton.requestFocus()
    }

    /**
     * Acts only on focus gain and shows the language panel alone.
     */
    private fun onChangeLanguageButtonFocus(isFocus: Boolean) {
        if (isFocus) {
            // Show the language panel
            mChangeLanguagePanel.visibility = View.VISIBLE
            mAccountInfoPanel.visibility = View.GONE
            mBuyPackagePanel.visibility = View.GONE
            mPolicyPanel.visibility = View.GONE
        }
    }


    /**
     * Each of these three handlers only picks the language value; saving happens in the dialog.
     */
    private fun onLanguageAutoButtonPressed() {
        askConfirmChangeLanguage(AppLanguageElement.Auto)
    }

    private fun onLanguageThaiButtonPressed() {
        askConfirmChangeLanguage(AppLanguageElement.Thai)
    }

    private fun onLanguageEnglishButtonPressed() {
        askConfirmChangeLanguage(AppLanguageElement.English)
    }

    /**
     * Asks for confirmation before switching language; only the OK button saves the choice and
     * restarts the app, while Cancel just logs.
     */
    private fun askConfirmChangeLanguage(languageElement: AppLanguageElement) {

        // Without a live, non-finishing activity no dialog is built.
        if (activity == null || requireActivity().isFinishing) {
            return
        }

        try {
            AlertDialog.Builder(requireActivity(), android.R.style.Theme_Material_Light_Dialog_Alert)
                .setTitle(R.string.change_language)
                .setMessage(R.string.confirm_changing_language_message)
                .setPositiveButton(
                    R.string.OK,
                    DialogInterface.OnClickListener { dialog, which ->
                        Timber.d("changing language to : ${languageElement.language}")

                        // Stores the selection on the Config instance and then persists it through
                        // getInstanceRef, so the choice is saved before the restart reads it.
                        Config.getInstance(requireActivity())
                            .setSelectedLanguageElement(languageElement)
                        Config.getInstanceRef().savePersistence()


                        // Restarting from the splash screen in a cleared task rebuilds every
                        // screen under the new language.
                        val intent = Intent(requireActivity(), TVSplashActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent)
                        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                    }
                )
                .setNegativeButton(
                    R.string.Cancel
                ) { dialog, whichButton -> Timber.d("Cancel clicked") }
                .create()
                .show()
        } catch (ex: Exception) {

        }
    }

    /**
     * Clears the check icon from all three language buttons, then puts it on the button that
     * matches Config's selected language.
     */
    private fun bindLanguageButton() {
        if (activity == null) {
            return
        }


        // Reset the check mark drawable of all buttons, then mark the selected language
        val el = Config.getInstance(requireActivity())
        // The same drawable instance is shared by whichever button ends up checked.
        val leftCompound = activity?.getDrawable(R.drawable.baseline_check_circle_24)
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 32 by 32 pixels
        // here; without bounds the icon would not be sized.
        leftCompound?.setBounds(0,0,32,32)

        // Clearing all three first means that at most one button carries the mark after rebinding.
        mLanguageAutoButton.setCompoundDrawables(null,null,null,null)
        mLanguageThaiButton.setCompoundDrawables(null,null,null,null)
        mLanguageEnglishButton.setCompoundDrawables(null,null,null,null)

        // The icon goes in the third slot of setCompoundDrawables, which is the right-hand side,
        // despite the variable's name.
        when (el.getSelectedLanguageElement()) {
            AppLanguageElement.Auto -> {
                mLanguageAutoButton.setCompoundDrawables(null,null,leftCompound,null)
            }
            AppLanguageElement.English -> {
                mLanguageEnglishButton.setCompoundDrawables(null,null,leftCompound,null)
            }
            AppLanguageElement.Thai -> {
                mLanguageThaiButton.setCompoundDrawables(null,null,leftCompound,null)
            }
        }


    }

    /**
     * Acts only on focus gain, leaving the policy panel as the only visible detail panel.
     */
    private fun onPolicyButtonFocus(hasFocus: Boolean) {
        if (hasFocus) {
            // Show the policy panel
            mPolicyPanel.visibility = View.VISIBLE
            mAccountInfoPanel.visibility = View.GONE
            mBuyPackagePanel.visibility = View.GONE
            mChangeLanguagePanel.visibility = View.GONE
        }
    }

    /**
     * Moves focus into the policy panel onto its first link button.
     */
    private fun onPolicyButtonPressed() {
        mTermButton.requestFocus()
    }

    /**
     * Opens the given page in the in-app web view activity with the shared fade animation.
     */
    private fun openPolicy(url: String) {
        val theater = Intent(requireActivity(), TVWebViewActivity::class.java)
        // The extra key is a string literal; whatever reads the URL must use the same literal.
        theater.putExtra(
            "TVWebViewActivityKUrl",
            url
        )
        startActivity(theater)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Gives the network check button no panel of its own by hiding all four detail panels.
     */
    private fun onChecknetworkButtonFocus(hasFocus: Boolean) {
        if (hasFocus) {
            // Hide all panels
            mPolicyPanel.visibility = View.GONE
            mAccountInfoPanel.visibility = View.GONE
            mBuyPackagePanel.visibility = View.GONE
            mChangeLanguagePanel.visibility = View.GONE
        }
    }

    /**
     * Shared by the playback, devices and redeem-code buttons, so all three hide every detail
     * panel on focus gain.
     */
    private fun onPlaybackButtonFocus(hasFocus: Boolean) {
        if (hasFocus) {
            // Hide all panels
            mPolicyPanel.visibility = View.GONE
            mAccountInfoPanel.visibility = View.GONE
            mBuyPackagePanel.visibility = View.GONE
            mChangeLanguagePanel.visibility = View.GONE
        }
    }


    /**
     * Delivered on the main thread and only while the fragment is registered, between onStart and
     * onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeypressEvent(keyPressEvent: KeyPressEvent) {
        // findFocus searches the fragment's view tree, so a focus outside this fragment or a
        // missing view leaves nothing to move.
        val focusedView = view?.findFocus()

        if (keyPressEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (focusedView != null) {
                // Focus follows the next-focus id declared on the focused view; when none is set
                // the id is View.NO_ID, findViewById returns null and the key press does nothing.
                val nextFocusView = view?.findViewById<View>(focusedView.nextFocusUpId)

                nextFocusView?.requestFocus()
            }
        } else if (keyPressEvent.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (focusedView != null) {
                val nextFocusView = view?.findViewById<View>(focusedView.nextFocusRightId)
                nextFocusView?.requestFocus()
            }

        } else if (keyPressEvent.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusedView != null) {
                val nextFocusView = view?.findViewById<View>(focusedView.nextFocusLeftId)
                nextFocusView?.requestFocus()
            }
        }

    }

    /**
     * Adapter handed to the Leanback browse host through getMainFragmentAdapter; it forwards
     * entrance-transition state to the fragment.
     */
    inner class SettingFragmentAdapterImpl(fragment: TVSettingFragment) :
        MainFragmentAdapter<TVSettingFragment>(fragment) {

        /**
         * Turns off the browse host's scaling of this fragment, so the settings layout keeps its
         * size.
         */
        init {
            setScalingEnabled(false)
        }

        /**
         * Casts the wrapped fragment back to this type and stores the state through
         * setEntranceTransitionState.
         */
        override fun setEntranceTransitionState(state: Boolean) {
            (getFragment() as TVSettingFragment).setEntranceTransitionState(state)
        }
    }

    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    /**
     * Always returns the same adapter instance created with the fragment.
     */
    override fun getMainFragmentAdapter(): MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    /**
     * Registering here and unregistering in onStop limits key handling to while the fragment is
     * visible; registering twice without unregistering would make EventBus throw.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters before calling super so no key event reaches a stopping fragment.
     */
    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
