/*
 * Shows the account profile as a list and routes menu taps to other screens. On every resume it
 * waits 200 ms, then fetches the profile through MonoMaxAPI.getProfile; pull-to-refresh runs the
 * same load. The refresh spinner is switched on before each request and off in both the success
 * and failure callbacks. On success a new MBAccountMenuAdapter is built from the profile with this
 * activity as its delegate. That adapter then calls back into onAccountMenuItemSelected or
 * onBuyPackageButtonClicked, and each destination opens with the same slide_in_enter/scale_down
 * transition.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProfileElement
import com.misazo.activity.mobile.ui.adapter.MBAccountMenu
import com.misazo.activity.mobile.ui.adapter.MBAccountMenuAdapter
import com.misazo.activity.mobile.ui.adapter.MBAccountMenuAdapterDelegate

import timber.log.Timber

class MBAccountDetailActivity : AppCompatActivity(), MBAccountMenuAdapterDelegate {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mToolbar: Toolbar
    private lateinit var mTitleTextView: TextView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    /**
     * initViews must run after setContentView, because it finds its views in that layout and every
     * lateinit view field is unset until it runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_account_detail)
        initViews()
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.mb_account_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mTitleTextView = findViewById(R.id.mb_account_title_text_view)
        mTitleTextView.text = getString(R.string.account)

        mSwipeRefreshLayout = findViewById(R.id.mb_account_swipe_refresh_layout)
        // A swipe reloads the whole profile and rebuilds the list, going through the same path as
        // the load on resume.
        mSwipeRefreshLayout.setOnRefreshListener {
            loadAccount()
        }

        mRecyclerView = findViewById(R.id.mb_account_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Up in the toolbar behaves like system back; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        super.onResume()
        // The no-argument Handler uses the current thread's looper, which is the main thread here.
        // Because the post happens on every resume, coming back from any screen opened from this
        // menu loads a fresh profile.
        Handler().postDelayed({
            loadAccount()
        }, 200)
    }

    private fun loadAccount() {
        Timber.d("Loading account")
        // The spinner is set here rather than in the listener so that resume-triggered loads also
        // show it; both callbacks clear it.
        mSwipeRefreshLayout.isRefreshing = true
        MonoMaxAPI.getProfile(
            this,
            { profileElement -> onLoadAccountSuccess(profileElement) },
            { code, message -> onLoadAccountFailed(code, message) }
        )
    }

    internal fun onLoadAccountSuccess(accountProfile: ProfileElement) {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("profile element : $accountProfile")
        // Each success replaces the previous adapter, so the list always reflects the latest
        // profile.
        mRecyclerView.adapter = MBAccountMenuAdapter(this, accountProfile)

    }

    internal fun onLoadAccountFailed(code: Int, message: String) {
        mSwipeRefreshLayout.isRefreshing = false
        Timber.d("on load profile failed ,code : $code ,message : $message")

        // The user sees a fixed string; the code and message reach only the log.
        Toast.makeText(
            this,
            getString(R.string.mb_buy_package_failed_to_load_profile),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * The position is compared with each MBAccountMenu entry in turn. A position that matches none
     * of them does nothing, and if two entries shared a position the earlier branch would win.
     */
    override fun onAccountMenuItemSelected(position: Int) {

        if (position == MBAccountMenu.PackageExpires.position) {
            goToBuyPackage()
        } else if (position == MBAccountMenu.ChangePassword.position) {
            startActivity(Intent(this, MBChangePasswordActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if (position == MBAccountMenu.Devices.position) {
            startActivity(Intent(this, MBDevicesActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        } else if (position == MBAccountMenu.DeleteAccount.position) {
            startActivity(Intent(this, MBDeleteAccountActivity::class.java))
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }

    }

    /**
     * The adapter's buy button opens the same screen as the PackageExpires row.
     */
    override fun onBuyPackageButtonClicked() {
        goToBuyPackage()
    }

    private fun goToBuyPackage() {
        startActivity(Intent(this, MBBuyPackageActivity::class.java))
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }
}
