/*
 * Hosts the TV main screen: a collapsible left menu beside one content frame, browseFrameLayout,
 * into which menu choices are swapped as fragments. onCreate picks one start-up path: a
 * sub-profile check for logged-in users with profile ID 0, a pending deep link, or a package
 * status check. Every path except a found sub-profile ends in showHome. Menu expansion is driven
 * by a focus listener on rlLeftMenu together with the leftMenusShown flag. The same flag decides
 * how onKeyDown treats Back and D-pad right, so every path that expands or collapses the menu must
 * keep the flag in step with the animation.
 */
package com.misazo.activity.tv.sidemenu

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.PackageStatusData
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.databinding.ActivityMaintabsBinding
import com.misazo.activity.tv.ui.TVAuthWallActivity
import com.misazo.activity.tv.ui.TVDetailActivity
import com.misazo.activity.tv.ui.TVFeedFragment
import com.misazo.activity.tv.ui.TVFeedFragmentMode
import com.misazo.activity.tv.ui.TVNotificationFragment
import com.misazo.activity.tv.ui.TVPackageActivity
import com.misazo.activity.tv.ui.TVProfileSelectActivity
import com.misazo.activity.tv.ui.TVSearchFragment
import com.misazo.activity.tv.ui.TVSpecialPackageAlertActivity
import com.misazo.activity.tv.ui.TVUpcomingFragment
import com.misazo.activity.util.DeferredDeepLink
import com.misazo.livetv.presentation.tv.TVLiveTVHomeFragment
import com.misazo.setting.tv.TVSettingHomeFragment
import com.misazo.sport.presentation.tv.TVSportHomeFragment
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils
import timber.log.Timber

class TVMainTabsActivity : BaseFragmentActivity(), TVLeftMenuView.MenuItemClickListener {
    private lateinit var binding: ActivityMaintabsBinding

    /**
     * True while the menu is expanded. It is written by the focus listener, onKeyDown,
     * menuItemClick and resetLeftMenuUI, and read by onKeyDown and the public hideLeftMenu.
     */
    private var leftMenusShown = false
    /**
     * Target widths for the menu animations: 160 when expanded and 84 when collapsed, both passed
     * through dpToPx. Each animation starts from the menu's current measured width.
     */
    private val maxExpandWidth = dpToPx(160)
    private val minExpandWidth = dpToPx(84)

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMaintabsBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        Timber.d("on create")
        Timber.d("Initializing Config")
        // Called before the getInstanceRef reads on the next lines.
        Config.getInstance(this)

        // A logged-in user with no sub-profile selected (ID 0) gets the profile check first; the
        // left menu and feed follow only when it finds no sub-profile or fails.
        if(Config.getInstanceRef().isLogIn == true && Config.getInstanceRef().selectedSubProfileID == 0) {
            checkSubProfile()
        } else {

            if(DeferredDeepLink.hasPending()) {
                // openProduct clears the pending link before it starts the detail screen. The home
                // screen is still built behind it, but checkPackageStatus is skipped on this path.
                openProduct(DeferredDeepLink.ID() as Int)
                showHome()
            } else {
                checkPackageStatus()
                showHome()
            }
        }
    }

    /** Shows the left menu with Home selected and loads the home feed. */
    private fun showHome() {
        binding.rlLeftMenu.visibility = View.VISIBLE
        replaceSelectedFragment(TVFeedFragment(), "HOME")
        // 11 is the ID that menuItemClick's else branch also treats as Home.
        binding.rlLeftMenu.setupDefaultMenu(11)
        setupFocusListener()
    }

    override fun menuItemClick(clickedMenu: Int) {
        // Clicking the already selected item only collapses the menu. The current fragment is
        // neither rebuilt nor reloaded.
        if(binding.rlLeftMenu.currentSelected==clickedMenu) {
            resetLeftMenuUI()
        } else {
            var targetFragment: Fragment
            var targetTAG: String
            // Any ID not listed, including 21 to 23, falls to the HOME branch here; currentSelected
            // becomes 11 only for IDs other than 21 to 23, which open a separate activity
            // below.
            when(clickedMenu) {
                12->{
                    binding.rlLeftMenu.currentSelected = 12
                    targetFragment = TVFeedFragment.newInstance(TVFeedFragmentMode.HomeMovie)
                    targetTAG = "MOVIE"
                }
                13->{
                    binding.rlLeftMenu.currentSelected = 13
                    targetFragment = TVFeedFragment.newInstance(TVFeedFragmentMode.HomeSeries)
                    targetTAG = "SERIES"
                }
                14->{
                    binding.rlLeftMenu.currentSelected = 14
                    targetFragment = TVUpcomingFragment()
                    targetTAG = "UPCOMING"
                }
                20->{
                    binding.rlLeftMenu.currentSelected = 20
                    targetFragment = TVSportHomeFragment()
                    targetTAG = "SPORTS"
                }
                15->{
                    binding.rlLeftMenu.currentSelected = 15
                    targetFragment = TVLiveTVHomeFragment()
                    targetTAG = "TV"
                }
                16->{
                    binding.rlLeftMenu.currentSelected = 16
                    targetFragment = TVSearchFragment()
                    targetTAG = "SEARCH"
                }

                17->{
                    binding.rlLeftMenu.currentSelected = 17
                    targetFragment = TVFeedFragment.newInstance(TVFeedFragmentMode.FavouriteFeed)
                    targetTAG = "FAVORITE"
                }
                18->{
                    binding.rlLeftMenu.currentSelected = 18
                    targetFragment = TVSettingHomeFragment()
                    targetTAG = "SETTINGS"
                }
                19->{
                    binding.rlLeftMenu.currentSelected = 19
                    targetFragment = TVNotificationFragment()
                    targetTAG = "NOTIFICATION"
                }

                else->{
                    if (clickedMenu !in 21..23) binding.rlLeftMenu.currentSelected = 11
                    targetFragment = TVFeedFragment.newInstance(TVFeedFragmentMode.HomeFeed)
                    targetTAG = "HOME"
                }
            }
            when(clickedMenu) {
                // package screen, or the auth wall when logged out
                21-> {
                    val intent: Intent
                    if (Config.getInstance(this).isLogIn) {
                        intent = Intent(this, TVPackageActivity::class.java)
                    }else {
                        intent = Intent(this, TVAuthWallActivity::class.java)
                    }
                    startActivity(intent)
                    SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
                }
                // package screen opened on category 2, or the auth wall when logged out
                22 -> {
                    val intent: Intent
                    if (Config.getInstance(this).isLogIn) {
                        intent = Intent(this, TVPackageActivity::class.java)
                        intent.putExtra(TVPackageActivity.kCategoryID, 2)
                    } else {
                        intent = Intent(this, TVAuthWallActivity::class.java)
                    }
                    startActivity(intent)
                    SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
                }
                // profile selection
                23-> {
                    var intent = Intent(this, TVProfileSelectActivity::class.java)
                    startActivity(intent)
                    SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
                }
                else->{
                    // The menu collapses first. The fragment swap follows after 100 ms, and the
                    // focus listener is reinstalled after 300 ms. The listener removed itself when
                    // the menu gained focus, so the focus moves caused by the collapse and by
                    // replaceSelectedFragment's requestFocus happen while no listener is attached.
                    leftMenusShown = false
                    hideLeftMenu(binding.rlLeftMenu)
                    Handler(Looper.getMainLooper()).postDelayed({
                        replaceSelectedFragment(targetFragment, targetTAG)
                    }, 100)

                    Handler(Looper.getMainLooper()).postDelayed({
                        setupFocusListener()
                    }, 300)
                }
            }
        }
    }

    private fun replaceSelectedFragment(mFragment:Fragment, mTAG:String) {
        // The transaction is not added to the back stack, so Back never pops fragments here;
        // onKeyDown handles Back instead. commitAllowingStateLoss lets the delayed call from
        // menuItemClick commit even if the activity's state has already been saved.
        binding.browseFrameLayout.removeAllViewsInLayout()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            .replace(R.id.browseFrameLayout, mFragment).disallowAddToBackStack().commitAllowingStateLoss()
        // Moves D-pad focus into the new content, away from the menu.
        binding.browseFrameLayout.requestFocus()
    }

    private fun setupFocusListener() {
        // On focus gain the listener detaches itself and expands the menu. Once detached, its
        // focus-loss branch cannot run, so collapsing relies on resetLeftMenuUI or menuItemClick.
        // Both call hideLeftMenu directly and reinstall this listener.
        binding.rlLeftMenu.onFocusChangeListener =
            View.OnFocusChangeListener { overlay: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    binding.rlLeftMenu.onFocusChangeListener = null
                    leftMenusShown = true
                    showLeftMenu(overlay!!)
                } else {
                    leftMenusShown = false
                    hideLeftMenu(overlay!!)
                }
            }
    }

    private fun showLeftMenu(overlay: View) {
        // Expands from whatever width the menu has now, so an expand that interrupts a collapse
        // continues from the partial width. transView is shown only while the menu is expanded.
        val va = ValueAnimator.ofInt(
            binding.rlLeftMenu.measuredWidth,
            maxExpandWidth
        )
        binding.rlLeftMenu.setupMenuExpandedUI()
        binding.transView.visibility = View.VISIBLE
        TVLeftMenuView.animateView(overlay, va)
    }

    private fun hideLeftMenu(overlay: View) {
        val va = ValueAnimator.ofInt(
            binding.rlLeftMenu.measuredWidth,
            minExpandWidth
        )
        binding.rlLeftMenu.setupMenuClosedUI()
        binding.transView.visibility = View.GONE
        TVLeftMenuView.animateView(overlay, va)
    }

    /**
     * Back while expanded falls through to onBackPressed. Back while collapsed expands the menu
     * instead, detaching the focus listener as the listener itself would. D-pad right collapses
     * only an expanded menu. All other keys return false without calling super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (leftMenusShown) {
                onBackPressed()
            } else {
                binding.rlLeftMenu.onFocusChangeListener = null
                leftMenusShown = true
                showLeftMenu(binding.rlLeftMenu)
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && leftMenusShown) {
            resetLeftMenuUI()
            return true
        } else {
            return false
        }
    }


    private fun resetLeftMenuUI() :Boolean {
        leftMenusShown = false
        // Focus goes to the content before the collapse, so focus is no longer on the menu when
        // the listener is reinstalled.
        binding.browseFrameLayout.requestFocus()
        hideLeftMenu(binding.rlLeftMenu)
        setupFocusListener()
        return true
    }

    /**
     * Does nothing when the menu is already collapsed, which avoids a needless animation and
     * listener reset.
     */
    fun hideLeftMenu() {
        if(leftMenusShown) {
            resetLeftMenuUI()
        }
    }

    @Override
    override fun onDestroy() {
        // Drops the listener so a late focus change cannot animate views during teardown.
        binding.rlLeftMenu.onFocusChangeListener = null
        super.onDestroy()
    }

    private fun checkSubProfile() {
        Timber.d("Checking sub profile")
        // Both callbacks return early once the activity is destroyed, because the response may
        // arrive after the activity has ended.
        MonoMaxAPI.getProfile(this, { onProfileSuccess(it) }, { code, message -> onProfileFailed(code, message) })
    }

    private fun onProfileSuccess(profileElement: ProfileElement) {

        if (isDestroyed()) {
            return
        }

        Timber.d("on profile success : " + profileElement)
        // A null subprofiles list counts as zero. For example, two sub-profiles open profile
        // selection, and this activity instance never calls showHome; zero or null shows home.
        if ((profileElement.subprofiles?.size ?: 0) > 0) {
            Timber.d("we got sub profile count : " + profileElement.subprofiles?.size)
            Timber.d("go to select sub profile now")
            gotoProfileSelectActivity()
        } else {
            Timber.d("no sub profile , show home")
            showHome()
        }
    }

    private fun onProfileFailed(code: Int, message: kotlin.String?) {

        if (isDestroyed()) {
            return
        }

        Timber.d("on profile failed : " + code + " ," + message)
        // A failed profile request still shows home, so the screen is never left without content.
        showHome()

    }

    private fun gotoProfileSelectActivity() {
        val intent = Intent(this, TVProfileSelectActivity::class.java)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    private fun checkPackageStatus() {
        Timber.d("checking package stauts")
        // Both handlers drop the result unless the activity is at least RESUMED. A response that
        // arrives while it is paused or stopped is therefore lost rather than deferred.
        MonoMaxAPI.getPackageStatus(this, { onCheckPackageStatusSuccess(it) }, { code, message -> onCheckPackageStatusFailed(code,message) })
    }
    private fun onCheckPackageStatusSuccess(packageStatusData: PackageStatusData?) {

        if(this@TVMainTabsActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)==false) {
            return
        }

        Timber.d("on check package status success , package status data  : " + packageStatusData)

        // The alert opens only when is_3bb, is_expired and is_canceled are all true. Null data or
        // any null or false flag skips it. For example, expired but not canceled shows nothing.
        if(packageStatusData?.is_3bb == true) {
            if(packageStatusData?.is_expired == true) {
                if(packageStatusData?.is_canceled == true) {
                    Timber.d("Found expired ex 3bb member!")
                    val intent = Intent(this, TVSpecialPackageAlertActivity::class.java)
                    startActivity(intent)
                    SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
                }
            }
        }


    }

    private fun onCheckPackageStatusFailed(code:Int, message:String?) {
        if(this@TVMainTabsActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)==false) {
            return
        }
        // A failure is only logged; no retry and no user-facing message follow.
        Timber.d("on check package status failed ,code "+code+", message : " + message)
    }

    private fun openProduct(mID: Int) {
        val intent = Intent(this, TVDetailActivity::class.java)
        // TVDetailActivity is expected to read the product ID under the "kProductID" key.
        intent.putExtra("kProductID", mID)

        // Cleared before launching, so a later onCreate does not reopen the same product.
        DeferredDeepLink.clearPending()
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    @Override
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a flag raised while another screen was on top shows its toast
        // when this screen returns.
        showPackagePurchasedToastIfNeeded()
    }

    fun showPackagePurchasedToastIfNeeded() {
        // The flag is reset before the overlay is shown, so each raise gives exactly one toast.
        // The overlay hides itself after 6000 ms.
        if(shouldShowPackagePurchasedBadge) {
            shouldShowPackagePurchasedBadge = false
            val toastOverlay:LinearLayout = findViewById(R.id.tv_package_purchased_overlay_layout)

            toastOverlay.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                toastOverlay.visibility = View.GONE
            }, 6000)
        }
    }

    companion object {
        /**
         * One process-wide public flag shared by all instances. Any code can raise it, and the
         * next onResume of this activity consumes it.
         */
        var shouldShowPackagePurchasedBadge:Boolean=false
    }
}
