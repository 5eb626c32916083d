/*
 * Shows a horizontally paged onboarding carousel and sends the user to login, registration, the
 * main screen or the splash screen. onCreate binds the views and wires their listeners, then sets
 * up the RecyclerView with a horizontal layout and a PagerSnapHelper so each swipe settles on one
 * page. A scroll listener moves the page indicator to match. Skipping first requests the bottom
 * navigation menu; both the success and failure callbacks make sure nav item JSON is stored in
 * Config before the main screen replaces the task. Language changes from the adapter clear cached
 * home data and restart from the splash screen.
 */
package com.misazo.activity.mobile.ui.auth.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.BottomNavMenuResponse
import com.misazo.activity.api.model.NavItemElement
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.mobile.ui.activity.main.MBMainActivity
import com.misazo.activity.mobile.ui.adapter.MBOnboardingAdapter
import com.misazo.activity.mobile.ui.adapter.MBOnboardingDelete
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils
import com.google.gson.Gson
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType
import timber.log.Timber

class MBOnboardingActivity : BaseActivity() , MBOnboardingDelete{
    /**
     * constant instance
     */
    companion object {
        val TAG: String = MBOnboardingActivity::class.java.simpleName
    }

    /**
     * Gson instance
     */
    val gson: Gson = Gson()

    /**
     * Bound in initView; any use before that call throws UninitializedPropertyAccessException.
     */
    private lateinit var mOnboardingRecyclerView: RecyclerView
    private lateinit var mSkipButton: Button
    private lateinit var mLoginButton: Button
    private lateinit var mRegisterButton: Button
    private lateinit var mPageIndicatorView: PageIndicatorView

    /**
     * Override base function
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_onboarding)

        // Must run before showOnboarding, which reads mOnboardingRecyclerView and would fail if it
        // were still unset.
        initView()
        showOnboarding()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Internal helper
     */
    private fun initView() {
        mOnboardingRecyclerView = findViewById<RecyclerView>(R.id.mb_onboarding_recycler_view)

        mLoginButton = findViewById<Button>(R.id.mb_onboarding_login_button)
        mLoginButton.setOnClickListener { onLoginButtonPressed() }

        mRegisterButton = findViewById<Button>(R.id.mb_onboarding_register_button)
        mRegisterButton.setOnClickListener { onRegisterButtonPressed() }

        mSkipButton = findViewById<Button>(R.id.mb_onboarding_skip_button)
        mSkipButton.setOnClickListener { onSkipButtonPressed() }

        mPageIndicatorView = findViewById<PageIndicatorView>(R.id.mb_onboarding_page_indicator_view)
        mPageIndicatorView.setAnimationType(AnimationType.SWAP)
        // The count is fixed at four rather than taken from the adapter's item count.
        mPageIndicatorView.setCount(4) // specify total count of indicators
        mPageIndicatorView.setSelection(0)

        mOnboardingRecyclerView.addOnScrollListener((object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    // Only the idle state is handled, after the snap helper has settled on a page,
                    // so the first completely visible item is the current page. For example, two
                    // swipes from the start give position 2 and select the third dot.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        val layoutManager =
                            mOnboardingRecyclerView.layoutManager as LinearLayoutManager
                        val currentItemPosition =
                            layoutManager.findFirstCompletelyVisibleItemPosition()

                        mPageIndicatorView.setSelection(currentItemPosition)
                    }
                }
            }
        }))
    }

    private fun showOnboarding() {
        mOnboardingRecyclerView.visibility = View.VISIBLE

        // The third argument, false, keeps the normal page order, so position 0 is the leftmost
        // page.
        val horizontalLayout = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        mOnboardingRecyclerView.layoutManager = horizontalLayout

        // Snaps one item per fling, so the list behaves like a pager and the indicator logic can
        // rely on a single fully visible page.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mOnboardingRecyclerView)

        // This activity, as an MBOnboardingDelete, is passed so the adapter can call back into
        // onChangelanguage.
        val adapter = MBOnboardingAdapter(this)
        mOnboardingRecyclerView.setAdapter(adapter)
    }

    private fun onLoginButtonPressed() {
        Timber.d("Logging in")
        val intent = Intent(this, MBAuthActivity::class.java)
        // The mode travels as the enum's ordinal, so MBAuthActivity has to read it back through
        // the same constant order. Reordering the enum would change the mode it opens in.
        intent.putExtra("MBAuthActivityMode", MBAuthActivityMode.MBAuthActivityModeLogin.ordinal)
        startActivity(intent)

        SystemUtils.overrideTransition(this,R.anim.slide_in_enter, R.anim.scale_down)
    }

    private fun onRegisterButtonPressed() {
        Timber.d("Go to register")

        startActivity(Intent(this, MBRegisterAIOActivity::class.java))

        SystemUtils.overrideTransition(this,R.anim.slide_in_enter, R.anim.scale_down)

    }

    private fun onSkipButtonPressed() {
        loadNavMenu()
    }

    private fun gotoMainActivity() {
        val intent = Intent(this, MBMainActivity::class.java)

        // Clearing the task removes onboarding from the back stack, so Back from the main screen
        // does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.slide_in_enter, R.anim.scale_down)
    }

    override fun onChangelanguage(selectedLanguage: String){
        Config.getInstance(this).setSelectedLanguageElement(selectedLanguage)
        // Dropping the cached home response makes the next load fetch content for the newly
        // selected language.
        DataCache.setHomeResponse(null)
        gotoSplash()
    }
    private fun gotoSplash() {
        val intent = Intent(this, MBSplashActivity::class.java)

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    //region Navigation Bar List
    private fun loadNavMenu() {
        // Both callbacks end in gotoMainActivity, so Skip always leaves this screen once the
        // request completes.
        MonoMaxAPI.getNavigationBar(this, { response -> onLoadSuccess(response) },
            { statusCode, errMsg -> onLoadFailed(statusCode, errMsg) })
    }

    private fun onLoadSuccess(bottomNavMenuElement: BottomNavMenuResponse?) {
        Timber.d("on Load Navigation Bar Menu Success : " + bottomNavMenuElement)

        val json = gson.toJson(bottomNavMenuElement?.data)

        // A non-null response overwrites the stored nav data with the fresh JSON, even when its
        // data field is null.
        if (bottomNavMenuElement != null) {
            Config.getInstance(this).setNavItemData(json)
            Config.getInstanceRef().savePersistence()
        } else {

            // Reloads persisted settings first and writes the default tabs only when nothing was
            // saved before. This keeps an earlier server menu over the defaults.
            Config.getInstanceRef().loadPersistence()
            if (Config.getInstanceRef().getNavItemData() == null) {
                // The default tab list, in this order, is home, sports, comingsoon, livetv, with
                // null as the second field.
                val navItemElement = NavItemElement(listOf("home", "sports", "comingsoon", "livetv"), null)
                val jsonNavitemelementData = gson.toJson(navItemElement)
                Config.getInstance(this).setNavItemData(jsonNavitemelementData)
                Config.getInstanceRef().savePersistence()
            }
        }



        gotoMainActivity()
    }

    private fun onLoadFailed(code: Int, message: String) {
        Timber.d("Load Navigation Bar Menu Fail " + code + ", " + message)
        // Same fallback as a null success response: keep any persisted menu, otherwise store and
        // persist the four default tabs.
        Config.getInstanceRef().loadPersistence()
        if (Config.getInstanceRef().getNavItemData() == null) {
            val navItemElement = NavItemElement(listOf("home", "sports", "comingsoon", "livetv"), null)
            val jsonNavitemelementData = gson.toJson(navItemElement)
            Config.getInstance(this).setNavItemData(jsonNavitemelementData)
            Config.getInstanceRef().savePersistence()
        }


        gotoMainActivity()
    }
    //endregion
}
