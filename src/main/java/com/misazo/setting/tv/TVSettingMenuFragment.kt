/*
 * Builds the left-hand menu of a TV settings screen and links its twelve buttons to the parent
 * TVSettingHomeFragment and to NavigateHelper. Four buttons (account info, change language, about,
 * check network) act on focus alone: they place a new page in the parent's content pane. The other
 * eight clear that pane on focus and open a separate screen through NavigateHelper on click. The
 * login state is read once, in setupUI during onCreateView, to decide which buttons are shown and
 * which one gets the first focus.
 */
package com.misazo.setting.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.misazo.data.config.CommonConfig
import com.misazo.setting.R
import com.misazo.ui.util.NavigateHelper
import org.koin.android.ext.android.inject

class TVSettingMenuFragment : Fragment() {
    /**
     * Koin resolves this lazily, so the helper is looked up the first time a click listener uses
     * it, not when the fragment is created.
     */
    private val navigateHelper: NavigateHelper by inject()
    /**
     * All twelve button fields are assigned only in setupUI, so touching any of them before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mAccountInfoButton: Button
    private lateinit var mChangeLanguageButton: Button
    private lateinit var mSettingSubtitleButton : Button
    private lateinit var mUpcomingButton : Button
    private lateinit var mFavoritesButton : Button
    private lateinit var mInboxButton : Button
    private lateinit var mAboutButton : Button
    private lateinit var mCheckNetworkButton : Button
    private lateinit var mAccountDevicesButton : Button
    private lateinit var mHelpCenterButton : Button
    private lateinit var mSignInButton : Button
    private lateinit var mSignOutButton : Button

    /**
     * Wiring happens before the view is returned, so visibility and focus are already decided when
     * the fragment manager attaches the view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tv_setting_menu, container, false)

        setupUI(view)

        return view
    }

    private fun setupUI(view : View){
        mAccountInfoButton = view.findViewById(R.id.tv_setting_account_info_button)
        // D-pad focus, not a click, swaps the content pane here, and each focus gain builds a
        // fresh TVSettingAccountInfoFragment instance.
        mAccountInfoButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                navigateToFragment(TVSettingAccountInfoFragment())
            }
        }
        // A null transformation shows the label exactly as written in resources, dropping any
        // transformation the button style applies, such as all caps.
        mAccountInfoButton.transformationMethod = null

        mChangeLanguageButton = view.findViewById(R.id.tv_setting_account_change_language_button)
        mChangeLanguageButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                navigateToFragment(TVSettingChangeLanguageFragment())
            }
        }
        mChangeLanguageButton.transformationMethod = null

        mSettingSubtitleButton = view.findViewById(R.id.tv_setting_subtitle_button)
        // The click opens a separate screen from the hosting activity, while focus only empties
        // the pane. requireActivity throws if the fragment is detached.
        mSettingSubtitleButton.setOnClickListener {
            navigateHelper.navigateToTVSubtitle(requireActivity())
        }
        // This entry has no inline page, so the pane is cleared. Otherwise the page of the
        // previously focused item would stay visible next to it.
        mSettingSubtitleButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mSettingSubtitleButton.transformationMethod = null

        mUpcomingButton = view.findViewById(R.id.tv_setting_upcoming_button)
        mUpcomingButton.setOnClickListener {
            navigateHelper.navigateToTVUpcoming(requireActivity())
        }
        mUpcomingButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mUpcomingButton.transformationMethod = null

        mFavoritesButton = view.findViewById(R.id.tv_setting_favorites_button)
        mFavoritesButton.setOnClickListener {
            navigateHelper.navigateToTVFavorites(requireActivity())
        }
        mFavoritesButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mFavoritesButton.transformationMethod = null

        mInboxButton = view.findViewById(R.id.tv_setting_inbox_button)
        mInboxButton.setOnClickListener {
            navigateHelper.navigateToTVInbox(requireActivity())
        }
        mInboxButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mInboxButton.transformationMethod = null

        mAboutButton = view.findViewById(R.id.tv_setting_about_button)
        mAboutButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                navigateToFragment(TVSettingAboutFragment())
            }
        }
        mAboutButton.transformationMethod = null

        // This field is bound to the playback button id, yet on focus it shows
        // TVSettingCheckNetworkFragment.
        mCheckNetworkButton = view.findViewById(R.id.tv_setting_playback_button)
        mCheckNetworkButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                navigateToFragment(TVSettingCheckNetworkFragment())
            }
        }
        mCheckNetworkButton.transformationMethod = null

        mAccountDevicesButton = view.findViewById(R.id.tv_setting_account_devices_button)
        mAccountDevicesButton.setOnClickListener {
            navigateHelper.navigateToTVAccountDevices(requireActivity())
        }
        mAccountDevicesButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mAccountDevicesButton.transformationMethod = null

        mHelpCenterButton = view.findViewById(R.id.tv_setting_help_center_button)
        mHelpCenterButton.setOnClickListener {
            navigateHelper.navigateToTVHelpCenter(requireActivity())
        }
        mHelpCenterButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mHelpCenterButton.transformationMethod = null

        mSignInButton = view.findViewById(R.id.tv_setting_sign_in_button)
        mSignInButton.setOnClickListener {
            navigateHelper.navigateToLogin(requireActivity())
        }
        mSignInButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mSignInButton.transformationMethod = null

        mSignOutButton = view.findViewById(R.id.tv_setting_sign_out_button)
        mSignOutButton.setOnClickListener {
            navigateHelper.navigateToTVLogOut(requireActivity())
        }
        mSignOutButton.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                clearContentContainer()
            }
        }
        mSignOutButton.transformationMethod = null
        // This runs after every findViewById above because setTypeFace writes to all twelve
        // lateinit fields.
        setTypeFace()

        // Runs last so that every focus listener is registered before its requestFocus call. If
        // focus does move, the matching listener runs. For example, when signed in, focusing
        // account info shows its page.
        showButtonForSignedIn()
    }

    private fun setTypeFace(){
        // One Typeface object is loaded and shared by all twelve buttons instead of being loaded
        // once per button.
        val typeFace = ResourcesCompat.getFont(requireActivity(), R.font.notosans)
        mAccountInfoButton.typeface = typeFace
        mChangeLanguageButton.typeface = typeFace
        mSettingSubtitleButton.typeface = typeFace
        mUpcomingButton.typeface = typeFace
        mFavoritesButton.typeface = typeFace
        mInboxButton.typeface = typeFace
        mAboutButton.typeface = typeFace
        mCheckNetworkButton.typeface = typeFace
        mAccountDevicesButton.typeface = typeFace
        mHelpCenterButton.typeface = typeFace
        mSignInButton.typeface = typeFace
        mSignOutButton.typeface = typeFace
    }

    private fun showButtonForSignedIn(){
        // The state is read only here, so signing in or out elsewhere does not change these
        // buttons until the view is created again.
        if (CommonConfig.isLogin()){
            // Signed in: the ten content entries and sign out are shown. GONE on sign in removes
            // it from layout, so D-pad navigation skips it.
            mAccountInfoButton.visibility = View.VISIBLE
            mChangeLanguageButton.visibility = View.VISIBLE
            mSettingSubtitleButton.visibility = View.VISIBLE
            mUpcomingButton.visibility = View.VISIBLE
            mFavoritesButton.visibility = View.VISIBLE
            mInboxButton.visibility = View.VISIBLE
            mAboutButton.visibility = View.VISIBLE
            mCheckNetworkButton.visibility = View.VISIBLE
            mAccountDevicesButton.visibility = View.VISIBLE
            mHelpCenterButton.visibility = View.VISIBLE

            mSignInButton.visibility = View.GONE
            mSignOutButton.visibility = View.VISIBLE
            // The first focus goes to account info, which through its listener also fills the
            // content pane.
            mAccountInfoButton.requestFocus()
        }
        else{
            // Signed out: only the sign-in button stays, and it takes focus so the remote has a
            // target.
            mAccountInfoButton.visibility = View.GONE
            mChangeLanguageButton.visibility = View.GONE
            mSettingSubtitleButton.visibility = View.GONE
            mUpcomingButton.visibility = View.GONE
            mFavoritesButton.visibility = View.GONE
            mInboxButton.visibility = View.GONE
            mAboutButton.visibility = View.GONE
            mCheckNetworkButton.visibility = View.GONE
            mAccountDevicesButton.visibility = View.GONE
            mHelpCenterButton.visibility = View.GONE

            mSignInButton.visibility = View.VISIBLE
            mSignOutButton.visibility = View.GONE
            mSignInButton.requestFocus()
        }
    }

    /**
     * The safe cast yields null when the parent is not a TVSettingHomeFragment, and the page is
     * then silently dropped.
     */
    private fun navigateToFragment(page: Fragment) {
        val tvSettingHomeFragment = parentFragment as? TVSettingHomeFragment
        tvSettingHomeFragment?.showContent(page)
    }

    /**
     * Uses the same null-tolerant lookup as navigateToFragment, so with any other parent this does
     * nothing.
     */
    private fun clearContentContainer(){
        val tvSettingHomeFragment = parentFragment as? TVSettingHomeFragment
        tvSettingHomeFragment?.clearContent()
    }
}
