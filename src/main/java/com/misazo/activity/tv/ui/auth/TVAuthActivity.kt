/*
 * Hosts the TV sign-up, login and password-recovery screens as fragments swapped in one container.
 * Intent extras pick the starting mode and an accepted version; they are read in onCreate, and
 * onStart then shows the first fragment or hands QR login to another activity. Fragments call back
 * into the public show and push methods. The show methods replace the container without adding a
 * back-stack entry. The push methods add one, either always or when their flag is true, so Back
 * returns to the previous screen.
 */
package com.misazo.activity.tv.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.misazo.activity.R
import com.misazo.activity.tv.ui.TVAuthWallActivity
import com.misazo.activity.tv.ui.TVSplashActivity
import timber.log.Timber

class TVAuthActivity : FragmentActivity() {
    val TAG = "TVAuthActivity"
    companion object {
        /**
         * Intent extra key holding the ordinal of a TVAuthActivityMode; initMode reads it.
         */
        val kAuthMode : String = "TVAuthActivityMode"
        /**
         * Intent extra key for the integer that is passed to both sign-up fragments' constructors.
         */
        val kAcceptedVersion : String =  "kAcceptedVersion"
    }
    /**
     * The login default is always overwritten by initMode, which runs from onCreate.
     */
    var mCurrentMode : TVAuthActivityMode = TVAuthActivityMode.TVAuthActivityModeLogin
    var mAcceptedVersion : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The mode must be known before onStart picks the first fragment, so it is read here
        // before the layout is set.
        this.initMode()
        this.setContentView(R.layout.activity_tv_auth)
    }

    private fun initMode() {
        // A missing extra gives 0, the first enum entry, TVAuthActivityModeSignUp, not the field's
        // login default. A value outside 0..2 makes the array lookup below throw
        // ArrayIndexOutOfBoundsException.
        val modeValue = intent.getIntExtra(kAuthMode, 0)
        this.mCurrentMode = TVAuthActivityMode.values()[modeValue]
        // QR login mode is logged as Login Mode, since only sign-up gets its own label.
        var modeStr = if (this.mCurrentMode == TVAuthActivityMode.TVAuthActivityModeSignUp) "Register Mode" else "Login Mode"
        this.mAcceptedVersion = intent.getIntExtra(kAcceptedVersion, 0)
        Timber.d("current mode : " + modeStr + " ")
    }

    /**
     * Runs each time the activity becomes visible again; the starting fragment is shown only
     * when the container is still empty.
     */
    override fun onStart() {
        super.onStart()
        if (this.supportFragmentManager.findFragmentById(R.id.tv_sign_up_fragment_container) != null) {
            return
        }

        if (this.mCurrentMode == TVAuthActivityMode.TVAuthActivityModeSignUp) {
            this.showSignUpWithTelNoFragment()
        } else if (this.mCurrentMode == TVAuthActivityMode.TVAuthActivityModeQRLogin) {
            // QR login runs in its own activity, and finishing here keeps Back from returning to
            // this one.
            startActivity(Intent(this, TVQRLoginActivity::class.java))
            finish()
        } else {
            this.showLoginFragment()
        }
    }

    /**
     * Starting screen for sign-up mode. It replaces the container contents and adds no back-stack
     * entry of its own.
     */
    fun showSignUpWithTelNoFragment() {
        Timber.d("showing sign up with telno with accepted version : " + this.mAcceptedVersion)
        val signUpFragment = TVSignUpWithTelNoFragment(mAcceptedVersion)
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, signUpFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
        }
    }

    /**
     * Works like the telephone variant but uses the email sign-up fragment. Both fragments receive
     * mAcceptedVersion through their constructor.
     */
    fun showSignUpWithEmailFragment() {
        Timber.d("showing sign up with email with accepted version : " + this.mAcceptedVersion)
        val signUpFragment = TVSignUpWithEmailFragment(mAcceptedVersion)
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, signUpFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
        }
    }

    fun showLoginFragment() {
        val loginFragment = TVLoginFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, loginFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            commit()
        }
    }

    /**
     * Adds a back-stack entry, so Back pops from verification to whatever screen the container
     * held before. ref is handed over through setRef before the transaction commits.
     */
    fun pushVerifyTelnoFragment(ref : Int) {
        val verifyTelnoFragment = TVVerifyTelNoFragment()
        verifyTelnoFragment.setRef(ref)
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, verifyTelnoFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addToBackStack(null)
            commit()
        }
    }

    fun pushVerifyEmailFragment(ref: Int) {
        val verifyEmailFragment = TVVerifyEmailFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, verifyEmailFragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * With false, the telno form takes the container without a back-stack entry. The email
     * fragment's switch link uses this, so the email and telno forms swap places rather than
     * stack.
     */
    fun pushForgetPasswordTelnoFragment(shouldAddToBackStack : Boolean) {
        val fragment = TvForgetPasswordTelnoFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            if (shouldAddToBackStack == true) {
                addToBackStack(null)
            }
            commit()
        }
    }

    fun pushForgetPasswordTelnoVerifyOTPFragment(ref : Int) {
        val fragment = TVForgetPasswordTelnoVerifyOTPFragment()
        fragment.setRef(ref)
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addToBackStack(null)
            commit()
        }
    }

    fun pushForgetPasswordEmailFragment(shouldAddToBackStack : Boolean) {
        val fragment = TVForgetPasswordEmailFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            if (shouldAddToBackStack == true) {
                addToBackStack(null)
            }
            commit()
        }
    }

    /**
     * The email fragment passes true after a successful request, so Back from the confirmation
     * returns to the email form.
     */
    fun pushForgetPasswordEmailSentFragment(shouldAddToBackStack : Boolean) {
        val fragment = TVForgetPasswordEmailSentConfirmationFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            if (shouldAddToBackStack == true) {
                addToBackStack(null)
            }
            commit()
        }
    }

    fun pushTermOfServiceFragment() {
        val fragment = TVTermOfServiceFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addToBackStack(null)
            commit()
        }
    }

    fun pushNewPasswordFragment() {
        val fragment = TVNewPasswordFragment()
        this.supportFragmentManager.beginTransaction().apply {
            replace(R.id.tv_sign_up_fragment_container, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            addToBackStack(null)
            commit()
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, this one included,
     * before the splash starts, so no finish call is needed.
     */
    fun popToSplash() {
        val intent = Intent(this, TVSplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Resets the task the same way as popToSplash, but lands on TVAuthWallActivity.
     */
    fun popToAuthActivity() {
        val intent = Intent(this, TVAuthWallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
