/*
 * Declares the screen transitions the UI can request, each starting from a caller-supplied
 * Activity. Implementations decide the destination and how the extras are passed. The parameters
 * carry what the target screen needs, such as a match, category or content-type identifier, a URL
 * or a language element.
 */
package com.misazo.ui.util

import android.app.Activity

interface NavigateHelper {
    fun navigateToLogin(activity: Activity)
    fun navigateToLoginOTP(activity: Activity)
    fun navigateToMBLogin(activity: Activity)
    fun navigateToTVInbox(activity: Activity)
    fun navigateToTVHelpCenter(activity: Activity)
    fun navigateToTVMatchNext(activity: Activity, currentMatchId: Int)
    fun navigateToTVFavorites(activity: Activity)
    fun navigateToTVSubtitle(activity: Activity)
    /**
     * Only activityName is required; title, message and button text default to empty, and the
     * image stays hidden unless requested.
     */
    fun navigateToTVScreenError(
        activity: Activity, title: String = "", message: String = "",
        buttonText: String = "", isShowImage: Boolean = false, activityName: String
    )

    fun navigateToTVChangeLanguage(activity: Activity, languageElement: String)
    fun navigateToWebView(activity: Activity, url: String)
    fun navigateToTVPlaybackSpec(activity: Activity)
    fun navigateToTVPDeleteAccount(activity: Activity)
    fun navigateToTVLogOut(activity: Activity)
    fun navigateToTVUpcoming(activity: Activity)
    fun navigateToTVPackage(activity: Activity, categoryId: Int)
    fun navigateToTVSportEPLMatchDetail(activity: Activity, id: Int)
    fun navigateToTVSportEPLListVOD(activity: Activity, contentTypeMore: String)
    /**
     * Callers that omit categoryId get 2.
     */
    fun navigateToBuyPackage(activity: Activity, categoryId: Int = 2)
    fun openMBCastExpandedControlsActivity(activity: Activity)
    fun navigateToTVAccountDevices(activity: Activity)
}
