/*
 * Implements NavigateHelper by turning each navigation request into an Intent start, a
 * fragment-host launch or a direct call on the current activity. Extras are written under string
 * keys, and the target screens must read them back under the same names. Several methods follow
 * the start with a fade or slide transition through SystemUtils. The logout, language-change and
 * error paths clear the whole task, so the new screen becomes the only one in a fresh task.
 */
package com.misazo.activity.util

import android.app.Activity
import android.content.Intent

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBWebViewActivity
import com.misazo.activity.mobile.ui.activity.MBBuyPackageActivity
import com.misazo.activity.mobile.ui.activity.MBCastExpandedControlsActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivity
import com.misazo.activity.mobile.ui.auth.MBAuthActivityMode
import com.misazo.activity.tv.ui.TVAccountDeleteActivity
import com.misazo.activity.tv.ui.TVAuthWallActivity
import com.misazo.activity.tv.ui.TVDevicesActivity
import com.misazo.activity.tv.ui.TVFeedFragment
import com.misazo.activity.tv.ui.TVFeedFragmentMode
import com.misazo.activity.tv.ui.TVFragmentHostActivity
import com.misazo.activity.tv.ui.TVHelpCenterActivity
import com.misazo.activity.tv.ui.TVNotificationFragment
import com.misazo.activity.tv.ui.TVPackageActivity
import com.misazo.activity.tv.ui.TVPlaybackSpecActivity
import com.misazo.activity.tv.ui.TVScreenErrorActivity
import com.misazo.activity.tv.ui.TVSettingSubtitleActivity
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.tv.ui.TVSportEPLListVODActivity
import com.misazo.activity.tv.ui.TVSportEPLMatchDetailActivity
import com.misazo.activity.tv.ui.TVSportEPLMatchNextActivity
import com.misazo.activity.tv.ui.TVUpcomingFragment
import com.misazo.activity.tv.ui.auth.TVAuthActivity
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.util.SystemUtils

class NavigateHelperImpl: NavigateHelper {
    override fun openMBCastExpandedControlsActivity(activity: Activity) {
        activity.let {
            val intent = Intent(activity, MBCastExpandedControlsActivity::class.java)
            // finish only schedules the close, so the startActivity that follows still launches
            // from this activity.
            it.finish() // Finish the current activity first
            it.startActivity(intent)
        }
    }

    /**
     * Requires the activity to be a TVAuthActivity; any other type fails the cast with a
     * ClassCastException.
     */
    override fun navigateToLoginOTP(activity: Activity) {
        (activity as TVAuthActivity).showLoginFragment()
    }

    override fun navigateToLogin(activity: Activity) {
        val intent = Intent(activity, TVAuthWallActivity::class.java)
        activity.startActivity(intent)
    }

    override fun navigateToTVMatchNext(activity: Activity, currentMatchId: Int) {
        val intent = Intent(activity, TVSportEPLMatchNextActivity::class.java).apply {
            // This key must match the one the match-next screen reads.
            putExtra("kMatchID", currentMatchId)
        }
        activity.startActivity(intent)
    }

    override fun navigateToTVScreenError(
        activity: Activity,
        title: String,
        message: String,
        buttonText: String,
        isShowImage: Boolean,
        activityName: String
    ) {
        val intent = Intent(activity, TVScreenErrorActivity::class.java).apply {
            putExtra("kTitle", title)
            putExtra("kMessage", message)
            putExtra("kActivity", activityName)
            putExtra("kButton", buttonText)
            putExtra("kIsShowImage", isShowImage)
            // Clears the back stack, so the error screen becomes the task root and Back cannot
            // return to the screen that failed; activityName travels in the kActivity extra.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        activity.startActivity(intent)
    }

    override fun navigateToTVPackage(activity: Activity, categoryId: Int) {
        val intent = Intent(activity, TVPackageActivity::class.java).apply {
            putExtra(TVPackageActivity.kCategoryID, categoryId)
        }
        activity.startActivity(intent)
    }

    override fun navigateToBuyPackage(activity: Activity, categoryId: Int) {
        // A value of -1 means no category, so the buy screen opens without the category extra.
        if (categoryId == -1) {
            // No category given, show the category list
            val intent = Intent(activity, MBBuyPackageActivity::class.java)
            activity.startActivity(intent)
        } else {
            val intent = Intent(activity, MBBuyPackageActivity::class.java).apply {
                putExtra("MBBuyPackageNewActivityCategoryID", categoryId)
            }
            activity.startActivity(intent)
        }
    }

    override fun navigateToMBLogin(activity: Activity) {
        val intent = Intent(activity, MBAuthActivity::class.java).apply {
            // The mode is sent as its enum ordinal, so reordering MBAuthActivityMode changes which
            // mode the receiver decodes.
            putExtra("MBAuthActivityMode", MBAuthActivityMode.MBAuthActivityModeLogin.ordinal)
        }
        activity.startActivity(intent)
    }

    override fun navigateToWebView(activity: Activity, url: String) {
        MBWebViewActivity.openWebView(activity, url)
        // Applies the slide-in and scale-down animation pair to the launch just made.
        SystemUtils.overrideTransition(activity, R.anim.slide_in_enter, R.anim.scale_down)
    }

    override fun navigateToTVLogOut(activity: Activity) {
        // Session data in Config is cleared before the splash screen is started in a fresh task.
        Config.getInstance(activity).logOut()
        val intent = Intent(activity, TVSplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }

    override fun navigateToTVSubtitle(activity: Activity) {
        val intent = Intent(activity, TVSettingSubtitleActivity::class.java)
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVUpcoming(activity: Activity) {
        TVFragmentHostActivity.start(activity, TVUpcomingFragment::class.java)
    }

    override fun navigateToTVFavorites(activity: Activity) {
        // The fragment is created only so that its class and argument bundle can be handed to the
        // host activity.
        val favorite =
            TVFeedFragment.newInstance(TVFeedFragmentMode.FavouriteFeed)
        TVFragmentHostActivity.start(activity, favorite.javaClass, favorite.arguments)
    }

    override fun navigateToTVInbox(activity: Activity) {
        TVFragmentHostActivity.start(activity, TVNotificationFragment::class.java)

    }

    override fun navigateToTVAccountDevices(activity: Activity) {
        val intent = Intent(activity, TVDevicesActivity::class.java)
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVHelpCenter(activity: Activity) {
        val intent = Intent(activity, TVHelpCenterActivity::class.java)
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVPlaybackSpec(activity: Activity) {
        val intent = Intent(activity, TVPlaybackSpecActivity::class.java)
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVChangeLanguage(activity: Activity, language: String) {
        // Only the exact string "English" selects English; every other value, including "english"
        // in lower case, selects Thai.
        val appLang: AppLanguageElement
        if(language == "English") {
            appLang = AppLanguageElement.English
        } else {
            appLang = AppLanguageElement.Thai
        }
        // The choice is set in Config, saved through LocaleHelper under the element's toString and
        // persisted, in that order, before the restart.
        Config.getInstance(activity)
            .apply {
                selectedLanguageElement = appLang
            }
        LocaleHelper.saveLanguage(activity, appLang.toString())
        Config.instanceRef.savePersistence()
        DataCache.homeResponse = null
        // After the cached home response is cleared, the app restarts at the splash screen in a
        // fresh task.
        val intent = Intent(activity, TVSplashActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVPDeleteAccount(activity: Activity) {
        val intent = Intent(activity, TVAccountDeleteActivity::class.java)
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVSportEPLListVOD(activity: Activity, contentTypeMore: String) {
        val sportEplListVodActivity = Intent(activity, TVSportEPLListVODActivity::class.java).apply {
            // Passes the content-type string through unchanged under kContentTypeMore.
            putExtra("kContentTypeMore", contentTypeMore)
        }
        activity.startActivity(sportEplListVodActivity)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }

    override fun navigateToTVSportEPLMatchDetail(activity: Activity, id: Int) {
        val intent = Intent(activity, TVSportEPLMatchDetailActivity::class.java).apply {
            // Uses the detail screen's own key constant, so sender and receiver share one name.
            putExtra(TVSportEPLMatchDetailActivity.kMatchID, id)
        }
        activity.startActivity(intent)
        SystemUtils.overrideTransition(activity, R.anim.fade_in, R.anim.fade_out)
    }
}
