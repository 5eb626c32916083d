/*
 * Runs the app's main screen: a toolbar, a side drawer whose menu depends on the loaded profile,
 * and a bottom bar that switches between five tab fragments. onCreate binds the views and wires
 * the drawer toggle, the tab listener and Cast. It also adds the five tab fragments up front, so a
 * tab switch only hides the fragment in mActiveFragment, shows the chosen one and reassigns that
 * field. onResume runs in a fixed order: a profile refresh if the drawer is open, then a throttled
 * restore-purchase check. After that it handles either a pending deferred deep link, which ends
 * the method, or the sub-profile, menu refresh and one-time root and Widevine checks. Side menu
 * taps, genre picker results and purchase callbacks each lead to another activity or to a
 * MonoMaxAPI call.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.media.MediaDrm
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.billingclient.api.Purchase
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.api.model.PurchasedSuccessResponse
import com.misazo.activity.cache.DataCache
import com.misazo.activity.iap.GMSIAPHandler
import com.misazo.activity.iap.GMSIAPHandlerDelegate
import com.misazo.activity.mobile.ui.adapter.MBSideMenu
import com.misazo.activity.mobile.ui.adapter.MBSideMenuAdapter
import com.misazo.activity.mobile.ui.adapter.MBSideMenuAdapterDelegate
import com.misazo.activity.mobile.ui.fragment.MBHomeFragment
import com.misazo.activity.mobile.ui.fragment.MBHomeFragmentMode
import com.misazo.activity.mobile.ui.fragment.MBLiveFragment
import com.misazo.activity.mobile.ui.fragment.MBSportFragment
import com.misazo.activity.mobile.ui.fragment.MBUpcomingFragment
import com.misazo.activity.util.DeferredDeepLink
import com.misazo.activity.util.DeferredDeepLinkMode
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.NotificationInbox
import com.misazo.activity.util.PrivateTapStateMachine
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.facebook.login.LoginManager
import com.google.android.exoplayer2.C
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.Date
import java.util.Locale
import timber.log.Timber

/**
 * Receives side menu taps as MBSideMenuAdapterDelegate and purchase outcomes as
 * GMSIAPHandlerDelegate; it passes itself as the delegate each time it builds an
 * MBSideMenuAdapter.
 */
class MBMainActivity : AppCompatActivity() , MBSideMenuAdapterDelegate,
    GMSIAPHandlerDelegate {


    companion object {
        val TAG = "MBMainActivity"
        /**
         * Tags the genre picker launch so onActivityResult can tell its result apart; results with
         * other request codes only reach super.
         */
        const val GENRESELECT_REQUEST_CODE = 5555
    }

    // UI
    private lateinit var mDrawerLayout : DrawerLayout

    /**
     * Every lateinit view here is bound in onCreate, the side menu views inside initSideMenu;
     * reading one before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mBottomNavigationView : BottomNavigationView
    private lateinit var mDrawerToggle : ActionBarDrawerToggle
    private lateinit var mToolbar : Toolbar
    private lateinit var mToolbarTitleTextView: TextView
    private lateinit var mGenreSelectButton : LinearLayout
    private lateinit var mVersionTextView : TextView
    private lateinit var mSearchButton : ImageButton
    private lateinit var mSideMenuSwipeRefreshLayout : SwipeRefreshLayout
    private lateinit var mSideMenuRecyclerView : RecyclerView
    private lateinit var mMediaRouteButton: MediaRouteButton
    private lateinit var mMainContainer : FrameLayout

    // data
    private val mHomeFragment = MBHomeFragment.newInstance(MBHomeFragmentMode.MBHomeFragmentModeHome)
    /**
     * Like the home fragment, the movie and series tabs use MBHomeFragment and differ only by the
     * mode given to newInstance; each fragment is created once per activity instance and reused on
     * every switch.
     */
    private val mMovieHomeFragment = MBHomeFragment.newInstance(MBHomeFragmentMode.MBHomeFragmentModeMovie)
    private val mSeriesHomeFragment = MBHomeFragment.newInstance(MBHomeFragmentMode.MBHomeFragmentModeSeries)
    private val mLiveTVFragment = MBLiveFragment()
    private val mSportFragment = MBSportFragment()
    private val mUpcomingFragment = MBUpcomingFragment()
    /**
     * Kept once and used for every tab transaction and for the initial adds in onCreate.
     */
    private val mFragmentManager = supportFragmentManager
    /**
     * Must always name the visible tab fragment, because each switch hides this one before showing
     * the next; it starts as home to match the only fragment left unhidden in onCreate.
     */
    private var mActiveFragment : Fragment = mHomeFragment
    /**
     * Stays null when Play services are missing or when CastContext.getSharedInstance throws, so
     * all uses go through ?.
     */
    private var mCastContext: CastContext? = null

    /**
     * Replaced by a new adapter on each successful profile load, so its delegate and profile
     * always come from the latest load.
     */
    private var mSideMenuAdapter : MBSideMenuAdapter? = null

    /*
        IAP
     */
    private var mGMSIAPHandler : GMSIAPHandler? = null

    // multi profile
    private var mPrivateTapStateMachine : PrivateTapStateMachine? = null
    /**
     * Set to "movie" or "series" by those two tabs and sent to the genre picker and the screens
     * opened from its result; Home, Live TV and Upcoming leave it unchanged, so it keeps the last
     * of the two.
     */
    var mProductType = "movie"

    // rooted
    private var isRootedResume = true

    // drawer
    var isDrawerOpened = false

    // restore purchase
    private var mLastRestorePurchaseDate : Date? = null
    /**
     * Five minutes: 1000 * 60 * 5 = 300000 ms. A resume 299999 ms after the last restore stamp is
     * skipped, and one 300000 ms or more after it stamps again.
     */
    private val RESTORE_PURCHASE_INTERVAL_MS = 1000 * 60 * 5


    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_main)

        mDrawerLayout = findViewById<DrawerLayout>(R.id.mb_main_drawer_layout)
        mToolbar = findViewById<Toolbar>(R.id.mb_main_toolbar)
        mToolbarTitleTextView = findViewById<TextView>(R.id.mb_main_toolbar_title_text_view)
        mGenreSelectButton = findViewById<LinearLayout>(R.id.mb_main_toolbar_choose_genre_linear_layout)
        // Starts hidden because Home is the first tab; the tab listener shows it only for the
        // movie and series tabs.
        mGenreSelectButton.visibility = View.INVISIBLE
        mGenreSelectButton.setOnClickListener {
            onGenreSelectButtonPressed()
        }
        mSearchButton = findViewById<ImageButton>(R.id.mb_main_toolbar_search_button)
        mSearchButton.setOnClickListener {
            onSearchButtonPressed()
        }
        mMediaRouteButton = findViewById<MediaRouteButton>(R.id.mb_main_media_route_button)

        // toolbar
        setSupportActionBar(mToolbar)

        // drawer
        mDrawerToggle = object : ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
            R.string.app_name, R.string.app_name) {
            // Each drawer opening reloads the profile, and the flag lets onResume reload it again
            // if the activity comes back while the drawer is still open.
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                isDrawerOpened = true
                loadProfile()
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                isDrawerOpened = false
            }
        }
        // syncState after the listener is attached makes the toolbar indicator match the drawer's
        // current open or closed state.
        mDrawerToggle.isDrawerIndicatorEnabled = true
        mDrawerLayout.addDrawerListener(mDrawerToggle)
        mDrawerToggle.syncState()

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // multi profile
        mPrivateTapStateMachine = PrivateTapStateMachine(this, "1212312121") {
            // The tab listener feeds each tab's number, 1 to 5, into this machine through onTap;
            // when the machine invokes this callback, the private settings screen opens.
            startActivity(Intent(this, MBPrivateSettingActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }

        /*
        Bottom Tab
         */
        mBottomNavigationView = findViewById(R.id.mb_main_nav_view)

        // Each branch hides mActiveFragment and shows the target in one transaction, then
        // reassigns mActiveFragment and tells the live TV and upcoming fragments whether they are
        // now on screen. For example, tapping Live TV from Movie hides the movie fragment, shows
        // the live fragment, calls its onTabSelected and calls onTabDeSelected on upcoming.
        // Returning true lets the bar mark the item as selected.
        mBottomNavigationView.setOnNavigationItemSelectedListener { item ->
            ViewUtil.performHapticOnActivity(this)
            when(item.itemId){
                R.id.navigation_home -> {
                    Timber.d("home")
                    mPrivateTapStateMachine?.onTap(1)
                    mGenreSelectButton.visibility = View.INVISIBLE
                    mFragmentManager.beginTransaction().hide(mActiveFragment).show(mHomeFragment).commit()
                    mActiveFragment = mHomeFragment
                    // Neither tab-aware fragment is visible on Home, so both get onTabDeSelected.
                    mLiveTVFragment.onTabDeSelected()
                    mUpcomingFragment.onTabDeSelected()

                    MonoTracker.log(this, MonoTrackerCategory.Visit, MonoTrackerAction.ScreenViewed, "home")

                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_movie_home -> {
                    Timber.d("movie")
                    mPrivateTapStateMachine?.onTap(2)
                    // Only the movie and series tabs show the genre button, and each sets
                    // mProductType so the picker opens for the matching product type.
                    mGenreSelectButton.visibility = View.VISIBLE
                    mProductType = "movie"
                    mFragmentManager.beginTransaction().hide(mActiveFragment).show(mMovieHomeFragment).commit()
                    mActiveFragment = mMovieHomeFragment
                    mLiveTVFragment.onTabDeSelected()
                    mUpcomingFragment.onTabDeSelected()

                    MonoTracker.log(this, MonoTrackerCategory.Visit, MonoTrackerAction.ScreenViewed, "movie_home")

                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_series_home -> {
                    mPrivateTapStateMachine?.onTap(3)
                    mGenreSelectButton.visibility = View.VISIBLE
                    mProductType = "series"
                    mFragmentManager.beginTransaction().hide(mActiveFragment).show(mSeriesHomeFragment).commit()
                    mActiveFragment = mSeriesHomeFragment
                    mLiveTVFragment.onTabDeSelected()
                    mUpcomingFragment.onTabDeSelected()

                    MonoTracker.log(this, MonoTrackerCategory.Visit, MonoTrackerAction.ScreenViewed, "series_home")

                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_live_tv -> {
                    mPrivateTapStateMachine?.onTap(4)
                    mGenreSelectButton.visibility = View.INVISIBLE
                    mFragmentManager.beginTransaction().hide(mActiveFragment).show(mLiveTVFragment).commit()
                    mActiveFragment = mLiveTVFragment
                    // Live TV is told it is selected before the screen view is logged, and
                    // upcoming is told it is off screen.
                    mLiveTVFragment.onTabSelected()
                    mUpcomingFragment.onTabDeSelected()

                    MonoTracker.log(this, MonoTrackerCategory.Visit, MonoTrackerAction.ScreenViewed, "livetv_home")

                    return@setOnNavigationItemSelectedListener true
                }
                R.id.navigation_upcoming -> {
                    mPrivateTapStateMachine?.onTap(5)
                    mGenreSelectButton.visibility = View.INVISIBLE
                    mFragmentManager.beginTransaction().hide(mActiveFragment).show(mUpcomingFragment).commit()
                    mActiveFragment = mUpcomingFragment
                    mLiveTVFragment.onTabDeSelected()
                    mUpcomingFragment.onTabSelected()

                    MonoTracker.log(this, MonoTrackerCategory.Visit, MonoTrackerAction.ScreenViewed, "upcoming_home")

                    return@setOnNavigationItemSelectedListener true
                }
            }
            // Reached only for an item id none of the branches handle: live TV is marked off
            // screen and false keeps the current selection.
            mLiveTVFragment.onTabDeSelected()
            return@setOnNavigationItemSelectedListener false
        }

        /*
        Custom Tab
         */
        mMainContainer = findViewById(R.id.mb_main_container)

        mVersionTextView = findViewById(R.id.mb_main_version_text_view)
        // The label is the localized "version" string followed by the literal build text.
        val versionNameString = getString(R.string.version) + " 6.1.7 (617)"
        mVersionTextView.text = versionNameString

        // Each fragment goes into the same container in its own transaction, tagged "1" to "5".
        // All but home are hidden right away, so home is the only visible tab at start.
        mFragmentManager.beginTransaction().add(R.id.mb_main_container, mLiveTVFragment, "5").
            hide(mLiveTVFragment).commit()
        mFragmentManager.beginTransaction().add(R.id.mb_main_container, mUpcomingFragment, "4").
            hide(mUpcomingFragment).commit()
        mFragmentManager.beginTransaction().add(R.id.mb_main_container, mSeriesHomeFragment, "3").
            hide(mSeriesHomeFragment).commit()
        mFragmentManager.beginTransaction().add(R.id.mb_main_container, mMovieHomeFragment, "2").
            hide(mMovieHomeFragment).commit()
        mFragmentManager.beginTransaction().add(R.id.mb_main_container, mHomeFragment, "1").commit()


        // initSideMenu binds the swipe layout that loadProfile touches, and initChromeCast needs
        // mMediaRouteButton, bound above.
        initSideMenu()
        initChromeCast()

        // show BG

        ViewUtil.setBlurBGForActivity(this)

    }

    /*
    Overrode functions
     */

    override fun onResume() {
        super.onResume()

        // The profile is reloaded here only while the drawer is open; otherwise the next drawer
        // opening loads it.
        if(isDrawerOpened){
            // update profile
            loadProfile()
        }

        // restore purchase
        restorePurchase()

        // check pending deep link
        if(DeferredDeepLink.hasPending()){
            Timber.d("We got pending deep link")
            handleDeferredDeepLink()
            // Returning here skips the sub-profile, menu refresh and root/DRM checks on this
            // resume. isRootedResume stays true, so those checks run on the next resume with no
            // link pending.
            return
        }
        Timber.d("No pending deferred deep link")

        // check should show sub-profile
        if(MBSubProfileActivity.shouldSelectSubProfile){
            // gotoSubprofileSelect clears this flag before launching, so one request opens the
            // sub-profile screen once.
            gotoSubprofileSelect()
        }

        // Redraws the menu from the current adapter, for example after returning from a screen
        // that changed what the menu shows.
        mSideMenuAdapter?.notifyDataSetChanged()

        // check rooted
        if(isRootedResume){
            // Cleared before checking, so these dialogs appear at most once per activity instance;
            // if both checks fail, two dialogs are shown.
            isRootedResume = false
            if (isRootGiven()) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.rooted)
                    ?.setPositiveButton(R.string.OK) { _, _ -> }
                builder.create()?.show()
            }

            // check drm
            if (!isWideVineDRMAvailable()) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(R.string.not_support_drm)
                    ?.setPositiveButton(R.string.OK) { _, _ -> }
                builder.create()?.show()
            }
        }

    }

    /**
     * Both restore callbacks only forward to the delegate's default implementation.
     */
    override fun onGMSRestoreSuccess() {
        super.onGMSRestoreSuccess()
    }

    override fun onGMSRestoreNotFound() {
        super.onGMSRestoreNotFound()
    }

    /**
     * True only during the 3000 ms after a back press on the Home tab; a second press in that
     * window exits.
     */
    private var isAllowExit = false

    /**
     * On any other tab, back only selects Home, which also runs the tab listener. On Home, the
     * first press shows a toast and opens the window, a second press within 3000 ms goes to super,
     * and after the delay the flag resets so the toast shows again.
     */
    override fun onBackPressed() {
        when {
            mBottomNavigationView.selectedItemId != R.id.navigation_home -> mBottomNavigationView.selectedItemId = R.id.navigation_home
            isAllowExit -> super.onBackPressed()
            else -> {
                Toast.makeText(this, R.string.please_back_again_to_exit, Toast.LENGTH_SHORT).show()
                isAllowExit = true
                Handler().postDelayed({ isAllowExit = false }, 3000)
            }
        }
    }

    /*
    IAP
     */

    private fun restorePurchase() {

        // The guards run in order: Play services first, then login, then the five-minute interval;
        // only when all pass is mLastRestorePurchaseDate stamped.
        if (!Utils.isGooglePlayServicesAvailable(this)) {
            Timber.d("No gms , skipping restore purchase ")
            return
        }

        if (!Config.instanceRef.isLogIn()) {

            Timber.d("Not logged in yet , skipping restore purchase ")

            return

        }

        Timber.d("Checking should restore purchase?")

        if (shouldRestorePurchase()) {

            Timber.d("restoring purchase on resume()")
            // Stamping the time starts a new interval that shouldRestorePurchase measures the next
            // resume against.
            mLastRestorePurchaseDate = Date()

        } else {

            Timber.d("Skipping restore purchase ")

        }

    }

    /**
     * With no stamp yet it returns true, so the first resume of each activity instance passes. The
     * stamp lives only in this instance, so a recreated activity starts over.
     */
    private fun shouldRestorePurchase(): Boolean {
        if (mLastRestorePurchaseDate == null) {
            Timber.d(DataCache.TAG,"last restore purchase date is null, refreshing")
            return true
        }
        val curDate = Date()
        // The null case has already returned above, so the !! here cannot throw.
        val diff = curDate.time - mLastRestorePurchaseDate!!.time
        val shouldRestorePurchase = diff >= RESTORE_PURCHASE_INTERVAL_MS
        Timber.d(DataCache.TAG,"should restore purchase() : $shouldRestorePurchase")
        return shouldRestorePurchase
    }

    /**
     * Only the first entry of skus is used. If the purchase is null, or its order id, token or
     * first sku is null, control goes to onGMSPurchaseFailed, which only logs.
     */
    override fun onGMSPurchaseSuccess(purchase: Purchase?) {
        Timber.d("purchase object : $purchase")
        Timber.d("order id : ${purchase?.orderId}")
        Timber.d("purchase token : ${purchase?.purchaseToken}")
        Timber.d("sku : ${purchase?.skus?.get(0)}")

        val orderId = purchase?.orderId
        val purchaseToken = purchase?.purchaseToken
        val sku = purchase?.skus?.get(0)

        if (orderId != null && purchaseToken != null && sku != null) {

            postPurchaseGoogle(orderId, purchaseToken, sku)

        } else {

            Timber.d("order id = $orderId , purchase Token = $purchaseToken , sku = $sku")
            onGMSPurchaseFailed()

        }
    }

    override fun onGMSPurchaseFailed() {
        Timber.d("on purchase failed ")
    }

    override fun onGMSPurchaseUserCanceled() {
        Timber.d("on user canceled")
    }

    override fun onGMSPurchasePending(purchase: Purchase?) {
        Timber.d("on purchase pending : $purchase")
    }

    /**
     * Sends the order id, this app's package name, the sku and the token to the backend; the
     * success and failure lambdas forward to the two handlers below.
     */
    private fun postPurchaseGoogle(orderID : String , purchaseToken : String , sku : String){
        Timber.d("Posting purchased google , order id : $orderID" +
                ", purchase token ; $purchaseToken, sku : $sku")

        MonoMaxAPI.postPurchasedSuccessGoogle(this,
            orderID
            , applicationContext.packageName
            , sku
            , purchaseToken
            , { response -> onPostPurchaseGoogleSuccess(response) }
            , { code, message -> onPostPurchaseGoogleFailed(code, message) }
        )
    }

    /**
     * The toast goes through runOnUiThread so it shows on the main thread whatever thread the API
     * callback arrives on.
     */
    fun onPostPurchaseGoogleSuccess(purchasesSuccessResponse: PurchasedSuccessResponse?){
        Timber.d("on post purchase google success : $purchasesSuccessResponse")
        runOnUiThread {
            Toast.makeText(this, R.string.purchase_success, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Failure is only logged; the user sees no message.
     */
    fun onPostPurchaseGoogleFailed(code : Int , message : String?){
        Timber.d("on post purchase google failed , code : $code" +
                " ,message : $message")
    }

    /*
    Private function
     */

    private fun onGenreSelectButtonPressed(){
        // The result comes back in onActivityResult under GENRESELECT_REQUEST_CODE; mProductType
        // tells the picker which product type to list.
        Timber.d("Genre select button pressed")
        val intent = Intent(this, MBGenreSelectActivity::class.java)
        intent.putExtra("kProductType", mProductType)
        startActivityForResult(intent, GENRESELECT_REQUEST_CODE)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    // intercept genre select
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a RESULT_OK reply to the genre picker is handled; missing extras default to 0 for
        // the id and to an empty string for the rest.
        if(requestCode == GENRESELECT_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            val genreId = data?.getIntExtra("kGenreID",0) ?: 0
            val genreName = data?.getStringExtra("kGenreName") ?: ""
            val genrePage = data?.getStringExtra("kGenrePage") ?: ""
            val tagName = data?.getStringExtra("kTagName") ?: ""
            val categoryName = data?.getStringExtra("kCategoryName") ?: ""
            val titleType = data?.getStringExtra("kTitleType") ?: ""
            val genre = data?.getStringExtra("kGenre") ?: ""
            val originName = data?.getStringExtra("kOriginName") ?: ""

            // A "tag" or "category" page opens the grid list in the matching mode with the chosen
            // genre, tag and category; an "origin-home" or "genre-home" page opens the
            // origin/genre home screen instead. Any other page value opens nothing.
            if(genrePage.equals("tag",true) || genrePage.equals("category",true)){
                var movieGridMode = 4
                if(genrePage == "tag"){
                    movieGridMode = MBMovieGridListActivityMode.TagListMode.value
                } else if(genrePage == "category"){
                    movieGridMode = MBMovieGridListActivityMode.CategoryListMode.value
                }
                val intent = Intent(this, MBMovieGridListActivity::class.java)
                intent.putExtra("MBMovieGridListActivityMode", movieGridMode)
                intent.putExtra("kGenreID",genreId)
                intent.putExtra("kGenreName",genreName)
                intent.putExtra("kProductType",mProductType)
                intent.putExtra("kTagName",tagName)
                intent.putExtra("MBMovieGridListActivityCategoryName",categoryName)
                runOnUiThread {
                    // The launch is posted on the main thread 300 ms later instead of being
                    // started inside the result callback.
                    Handler().postDelayed({
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)
                    },300)
                }
            } else if(genrePage.equals("origin-home",true) || genrePage.equals("genre-home",true)){

                // Maps the page value to the matching MBOriginGenreHomeActivity mode value; the
                // else branch falls back to 0.
                val genreMode = when (genrePage) {
                    "origin-home" -> MBOriginGenreHomeActivityMode.OriginMode.value
                    "genre-home" -> MBOriginGenreHomeActivityMode.GenreMode.value
                    else -> 0
                }

                val intent = Intent(this, MBOriginGenreHomeActivity::class.java)
                intent.putExtra("MBOriginGenreHomeActivityMode",genreMode)
                intent.putExtra("kProductType",mProductType)
                intent.putExtra("kGenreName",genreName)
                intent.putExtra("kTitleType",titleType)
                intent.putExtra("kGenre",genre)
                intent.putExtra("kOriginName",originName)

                runOnUiThread {
                    Handler().postDelayed({
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)
                    },300)
                }

            }
        }

    }

    private fun onSearchButtonPressed(){
        Timber.d("On search button pressed")
        startActivity(Intent(this, MBSearchActivity::class.java))
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    /*
    Side menu
     */

    override fun onSideMenuItemSelected(position: Int) {
        Timber.d("side menu selected at $position")

        // Positions are compared against the MBSideMenu entries in order and the first match wins;
        // a position that matches none does nothing.
        if(position == MBSideMenu.BuyPackage.position){

            Timber.d("Buy package clicked")

            startActivity(Intent(this, MBBuyPackageActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)

        } else if(position == MBSideMenu.CancelPackage.position){

            Timber.d("Cancel Package")

            // With Play services the Play Store subscription page opens; without them an
            // alternative store URI opens. Both go through an ACTION_VIEW intent.
            val url = if (Utils.isGooglePlayServicesAvailable(this)) {
                "https://play.google.com/store/account/subscriptions?package=com.misazo.activity"
            } else {
                "pay://com.huawei.hwid.external/subscriptions"
            }

            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )

        } else if(position == MBSideMenu.Notification.position){
            Timber.d("Notification")
            startActivity(Intent(this, MBNotificationActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if(position == MBSideMenu.RedeemCode.position){
            Timber.d("Redeem code clicked ")
            startActivity(Intent(this, MBRedeemCodeActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if(position == MBSideMenu.Favorite.position){
            Timber.d("Favorite clicked")
            val intent = Intent(this, MBMovieGridListActivity::class.java)
            // Favorites and history both open the grid list screen, and only the mode extra
            // differs.
            intent.putExtra("MBMovieGridListActivityMode",
                MBMovieGridListActivityMode.FavoriteMode.value)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if(position == MBSideMenu.MyHistory.position){
            Timber.d("My History")
            val intent = Intent(this, MBMovieGridListActivity::class.java)
            intent.putExtra("MBMovieGridListActivityMode",
                MBMovieGridListActivityMode.HistoryMode.value)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if(position == MBSideMenu.Setting.position){
            startActivity(Intent(this, MBSettingActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if(position == MBSideMenu.SmartTVLogin.position){

            startActivity(Intent(this, MBQRLoginReaderActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)

        } else if(position == MBSideMenu.Help.position){

            val intent = Intent(this, MBWebViewActivity::class.java)
            // The help page opens in the in-app web view under MBWebViewActivity.kUrl.
            intent.putExtra(MBWebViewActivity.kUrl, "https://www.streaming-app.example/faq?apps=y")
            startActivity(intent)
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)

        } else if(position == MBSideMenu.Logout.position){

            // Nothing happens until the user confirms. Confirming clears app login and the
            // LoginManager session, then DataCache, then starts the splash screen with NEW_TASK
            // and CLEAR_TASK so the current task, this activity included, is removed.
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.do_you_want_to_log_out)
                    ?.setTitle(R.string.logout)
                    ?.setPositiveButton(R.string.logout) { _, _ ->

                        Config.getInstance(this).logOut()
                        // The LoginManager logout is wrapped so that an exception is logged and
                        // the cache clear and restart still run.
                        try {
                            LoginManager.getInstance().logOut()
                        }catch (e : Exception){
                            Timber.d("exception while trying to logout")
                        }

                        DataCache.clearAll()

                        val intent = Intent(this , MBSplashActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)

                    }
                    ?.setNegativeButton(R.string.Cancel){_,_ ->}
            builder.create()?.show()

        }

    }

    private fun initSideMenu(){

        // Pulling the menu down reloads the profile; loadProfile and both of its callbacks switch
        // the spinner on and off.
        mSideMenuSwipeRefreshLayout = findViewById(R.id.mb_side_menu_swipe_refresh_layout)
        mSideMenuSwipeRefreshLayout.setOnRefreshListener {
            loadProfile()
        }
        mSideMenuRecyclerView = findViewById(R.id.mb_side_menu_recycler_view)
        mSideMenuRecyclerView.layoutManager = LinearLayoutManager(this)
        // The first adapter has no profile; onLoadProfileSuccess replaces it once a profile
        // arrives.
        mSideMenuAdapter = MBSideMenuAdapter(null, this)
        mSideMenuRecyclerView.adapter = mSideMenuAdapter

    }

    /**
     * The spinner is switched on here and switched off by either API callback. The notification
     * count refresh runs separately and only redraws whichever adapter is current when it
     * finishes.
     */
    fun loadProfile(){
        mSideMenuSwipeRefreshLayout.isRefreshing = true
        MonoMaxAPI.getProfile(this
                , { profileElement -> onLoadProfileSuccess(profileElement) }
                , { code, message -> onLoadProfileFailed(code, message) })

        NotificationInbox.refreshNewMessageCount(this, {
            mSideMenuAdapter?.notifyDataSetChanged()
        })

    }

    fun onLoadProfileSuccess(profileElement: ProfileElement?){
        mSideMenuSwipeRefreshLayout.isRefreshing = false
        Timber.d("got profile : $profileElement")
        // A new adapter is built and attached instead of updating the old one, so later
        // notifyDataSetChanged calls reach this one.
        mSideMenuAdapter = MBSideMenuAdapter(profileElement, this)
        mSideMenuRecyclerView.adapter = mSideMenuAdapter
    }

    fun onLoadProfileFailed(code: Int , message : String?){
        mSideMenuSwipeRefreshLayout.isRefreshing = false
        Timber.d("load profile failed : $message")
    }

    /*
    Drawer
     */

    /**
     * Needed for drawer
     */
    override fun onPostCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        // Syncs the drawer indicator again once the saved state has been restored.
        super.onPostCreate(savedInstanceState, persistentState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState()
    }

    /**
     * Needed for drawer
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards configuration changes so the toggle can update its indicator for the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig)
    }

    /*
    Cast context
     */

    private fun initChromeCast() {

        // Initialize the Cast context.

        if (Utils.isGooglePlayServicesAvailable(this)) {
            // Without Play services the Cast button stays hidden and no CastContext is requested.
            Timber.d("GMS Avaialble, showing chrome cast ")
            showChromeCastButton()
            initCastContext()
        } else {
            Timber.d("No google play , aborting chrome cast ")
            hideChromeCastButton()
        }

    }

    private fun showChromeCastButton() {
        mMediaRouteButton.visibility = View.VISIBLE
    }

    private fun hideChromeCastButton() {
        mMediaRouteButton.visibility = View.GONE
    }

    private fun initCastContext() {
        Timber.d("initializing cast context ")
        // Any exception from getSharedInstance is turned into null, which the checks below handle.
        mCastContext = try {
            CastContext.getSharedInstance(this)
        } catch (e: Exception) {
            null
        }
        // After setup, the listener shows the button whenever a device becomes available and hides
        // it when none are.
        mCastContext?.addCastStateListener { state ->
            if (state == CastState.NO_DEVICES_AVAILABLE) {
                hideChromeCastButton()
            } else {
                showChromeCastButton()
            }
        }

        // Sets the initial visibility. If mCastContext is null, the comparison is false and the
        // button is shown here, then the null check below hides it again.
        if (mCastContext?.castState == CastState.NO_DEVICES_AVAILABLE) {
            hideChromeCastButton()
        } else {
            showChromeCastButton()
        }

        if (mCastContext == null) {
            // no google play
            hideChromeCastButton()
        }

        // The button is wired to the media router whether or not a CastContext was obtained.
        CastButtonFactory.setUpMediaRouteButton(this, mMediaRouteButton)


    }

    /*
    Deferred Deep link
     */

    private fun handleDeferredDeepLink() {

        // Each mode clears the pending link before the delayed launch, so the next onResume does
        // not handle the same link again.
        Timber.d("handle deferred deep link")

        if (DeferredDeepLink.mode() == DeferredDeepLinkMode.ProductDetail) {

            Timber.d("pushing detail for product id : ${DeferredDeepLink.ID()}")

            val intent = Intent(this, MBProductDetailActivity::class.java)
            // In product detail mode the ID is cast to Int and passed as the product id.
            intent.putExtra("kProductID", DeferredDeepLink.ID() as Int)
            DeferredDeepLink.clearPending()
            runOnUiThread {
                Handler().postDelayed( {

                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)

                }, 300)
            }

        } else if (DeferredDeepLink.mode() == DeferredDeepLinkMode.TagName) {

            Timber.d("Pushing tag list for tag name : ${DeferredDeepLink.ID()}")

            val intent = Intent(this, MBMovieGridListActivity::class.java)
            intent.putExtra("MBMovieGridListActivityMode",
                    MBMovieGridListActivityMode.TagListMode.value)
            // In tag mode the ID is cast to String and opens the grid list in tag mode.
            intent.putExtra("kTagName",DeferredDeepLink.ID() as String)
            DeferredDeepLink.clearPending()

            runOnUiThread {
                Handler().postDelayed( {

                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)

                }, 300)
            }

        }

    }

    /*
    Sub profile
     */

    private fun gotoSubprofileSelect(){
        Timber.d("Going to subprofile select ")
        val intent = Intent(this, MBSubProfileActivity::class.java)
        // The flag is cleared before the launch, so the onResume that runs when this screen closes
        // does not open it again.
        MBSubProfileActivity.shouldSelectSubProfile = false
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.fade_out)
    }

    /*
    Root Check
     */

    private fun isRootAvailable(): Boolean {
        // Splits PATH on ":" and returns true as soon as any directory holds a file named "su".
        for (pathDir in System.getenv("PATH").split(":").toTypedArray()) {
            val file = File(pathDir, "su")
            if (file.exists()) {
                return true
            }
        }
        return false
    }

    /**
     * Runs "su -c id" only when an su binary was found and reads the first output line; "uid=0" in
     * it, in any letter case, means root. Any exception, including a null line hitting !!, is
     * printed and gives false, and finally destroys the process either way.
     */
    private fun isRootGiven(): Boolean {
        if (isRootAvailable()) {
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec(arrayOf("su", "-c", "id"))
                val `in` = BufferedReader(InputStreamReader(process!!.inputStream))
                val output = `in`.readLine()
                if (output!!.toLowerCase(Locale.getDefault()).contains("uid=0")) return true
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                process?.destroy()
            }
        }
        return false
    }

    /*
    DRM Check
     */

    private fun isWideVineDRMAvailable(): Boolean {
        // Asks the platform MediaDrm whether the Widevine scheme, identified by ExoPlayer's
        // C.WIDEVINE_UUID, is supported on this device.
        return MediaDrm.isCryptoSchemeSupported(C.WIDEVINE_UUID)
    }

}
