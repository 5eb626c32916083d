/*
 * Hosts the login, sign-up and password-recovery screens as fragments swapped inside one
 * container, and picks the first screen from an int mode in the launching intent. onCreate reads
 * the intent extras and sets up the toolbar and progress overlay. The first onStart then shows
 * either the sign-up or the login root screen. Fragments such as the OTP screen move the flow on
 * by calling the public methods. The show methods replace the root without a back-stack entry,
 * while the push methods add one so that back returns to the previous screen. Activity results go
 * to every attached fragment, and popToSplash restarts the task at the splash screen.
 */
package com.misazo.activity.mobile.ui.auth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.util.ViewUtil

class MBAuthActivity : AppCompatActivity() {
    companion object {
        val TAG: String = MBAuthActivity::class.java.simpleName
        /**
         * Intent extra key holding the ordinal of an MBAuthActivityMode, read in initMode.
         */
        const val kAuthMode = "MBAuthActivityMode"
        /**
         * Intent extra key for an int that is passed to MBSignUpFragment; it defaults to 1 when
         * absent.
         */
        const val kAcceptedVersion = "MBAuthActivityAcceptedVersion"
    }

    /**
     * Guards onStart so the initial root fragment is placed only the first time this instance
     * starts. Without it, each return to the foreground would replace the screen the user had
     * reached.
     */
    private var isStarted = false
    /**
     * The Login starting value is always overwritten in initMode, which selects the first
     * constant, SignUp, when the extra is missing.
     */
    private var mCurrentMode = MBAuthActivityMode.MBAuthActivityModeLogin
    private lateinit var mToolbar: Toolbar
    private lateinit var mProgressView: LinearLayout
    /**
     * Set from the intent in initMode and handed to each MBSignUpFragment that
     * showSignUpWithTelNoFragment creates.
     */
    var mAcceptedVersion: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initMode()

        setContentView(R.layout.activity_mb_auth)

        mToolbar = findViewById(R.id.mb_auth_tool_bar)
        mProgressView = findViewById(R.id.progressView)
        // setSupportActionBar must run before supportActionBar is read; otherwise the property is
        // null and the up arrow is never enabled.
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        ViewUtil.setBlurBGForActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Each fragment in the manager receives every result whatever its requestCode, so each
        // fragment has to filter by code itself.
        for (fragment in supportFragmentManager.fragments) {
            timber.log.Timber.d("passing activity result to fragment ")
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * The toolbar up arrow acts like the back button: it pops the last pushed fragment, or
     * finishes the activity when the back stack is empty.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        return
    }

    private fun initMode() {
        // The int extra is used as an index into MBAuthActivityMode.values(). 0 gives SignUp and 1
        // gives Login, and a missing extra reads as 0 and so gives SignUp.
        intent.getIntExtra(kAuthMode, 0).also { mode ->
            mCurrentMode = MBAuthActivityMode.values()[mode]
            timber.log.Timber.d("current mode : ${if (mCurrentMode == MBAuthActivityMode.MBAuthActivityModeSignUp) "Register Mode" else "Login Mode"}")
        }
        mAcceptedVersion = intent.getIntExtra(kAcceptedVersion, 1)
        timber.log.Timber.d("Accepted version : $mAcceptedVersion")
    }

    override fun onStart() {
        super.onStart()
        if (!isStarted) {
            isStarted = true
            // Sign-up mode opens the telephone sign-up screen; every other mode opens login.
            if (mCurrentMode == MBAuthActivityMode.MBAuthActivityModeSignUp) {
                showSignUpWithTelNoFragment()
            } else {
                showLoginFragment()
            }
        }
    }

    // <editor-fold desc="Fragment Navigations">
    fun showSignUpWithTelNoFragment(shouldClearBackStack: Boolean = false) {
        // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE removes every back-stack
        // entry, so no earlier pushed screen can be returned to with back.
        if (shouldClearBackStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val signUpFragment = MBSignUpFragment(mAcceptedVersion)
        supportFragmentManager.beginTransaction().also {
            // The four animations are enter, exit, pop-enter and pop-exit; the last two play when
            // the back stack is popped.
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, signUpFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // This transaction is not added to the back stack, so it sets a new root rather than a
            // step that back can undo.
            it.commit()
        }
    }

    fun pushSignUpEmailSentFragment() {
        val signUpEmailSentFragment = MBSignUpEmailSentFragment()
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, signUpEmailSentFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // Recording the transaction lets back undo the replace and bring back the previous
            // fragment with the pop animations.
            it.addToBackStack(null)
            it.commit()
        }
    }

    fun pushSignUpTelNoVerifyOTPFragment(ref: Int) {
        // newInstance carries ref into the OTP screen's arguments.
        val signUpTelNoVerifyOTP = MBSignUpTelNoVerifyOTPFragment.newInstance(ref)
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, signUpTelNoVerifyOTP)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }

    /**
     * Same pattern as showSignUpWithTelNoFragment, with MBLoginFragment as the root.
     */
    fun showLoginFragment(shouldClearBackStack: Boolean = false) {
        if (shouldClearBackStack) supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val loginFragment = MBLoginFragment()
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, loginFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.commit()
        }
    }

    fun pushForgetPasswordFragment() {
        val forgetPasswordFragment = MBForgetPasswordFragment()
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, forgetPasswordFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }

    fun pushForgetPasswordEmailSentResultFragment() {
        val forgetPasswordResultFragment = MBForgetPasswordEmailSentResultFragment()
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, forgetPasswordResultFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }

    fun pushForgetPasswordVerifyOTPFragment(ref: Int) {
        timber.log.Timber.d("Pushing forget pass otp , ref : $ref")
        val forgetPassVerifyFragment = MBForgetPasswordOTPVerifyFragment.newInstance(ref)
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, forgetPassVerifyFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }

    /**
     * Called by MBForgetPasswordOTPVerifyFragment after a verified code; the screen is pushed, so
     * back returns to the OTP screen.
     */
    fun pushNewPasswordFragment() {
        timber.log.Timber.d("Pushing new password fragment")
        val setNewPasswordFragment = MBSetNewPasswordFragment()
        supportFragmentManager.beginTransaction().also {
            it.setCustomAnimations(
                R.anim.slide_in_enter,
                R.anim.scale_down,
                R.anim.scale_up,
                R.anim.slide_out_exit
            )
            it.replace(R.id.mb_auth_container, setNewPasswordFragment)
            it.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            it.addToBackStack(null)
            it.commit()
        }
    }
    // </editor-fold>

    fun popToSplash() {
        Intent(this, MBSplashActivity::class.java).also {
            // CLEAR_TASK together with NEW_TASK discards every activity in the task, this one and
            // its fragments included, so back from the splash does not return here.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(it)
        }
    }

    // <editor-fold desc="Blocking Loading View">
    fun showLoadingProgress() {
        // Shows the blocking overlay from the layout.
        mProgressView.visibility = View.VISIBLE
    }

    fun hideLoadingProgress() {
        // GONE takes the overlay out of layout entirely, instead of only making it invisible.
        mProgressView.visibility = View.GONE

    }
    // </editor-fold>
}
