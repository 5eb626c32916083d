/*
 * A TV sign-in screen that binds an email field, a password field, a login button and two text
 * links, and sends the typed credentials to MonoMaxAPI.login once both fields are non-empty. The
 * last entered username is kept in private shared preferences named after TAG and put back into
 * the email field on every resume. On success the returned tokens are written into Config and
 * persisted, and the app restarts at TVSplashActivity in a fresh task. A 401 failure shows either
 * an account-deletion dialog or a toast. The two links hand off to the hosting activity, which is
 * cast to TVAuthActivity.
 */
package com.misazo.activity.tv.ui.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.tv.dialog.ConfirmationDialogFragment
import com.misazo.activity.tv.ui.TVSplashActivity
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil

class TVLoginFragment: Fragment() {
    companion object {
        /**
         * Preference key used by both loadSavedUsername and saveUsername, so changing it orphans
         * usernames that were already stored.
         */
        val kUsername = "kLoginUsername"
    }

    lateinit var mEmailEditText: EditText
    lateinit var mPasswordEditText: EditText
    lateinit var mLoginButton : Button
    lateinit var mTermOfServiceTextView: TextView
    lateinit var mForgetPasswordTextView: TextView
    /**
     * TAG also names the SharedPreferences file, so renaming it loses saved usernames.
     */
    val TAG = "TVLoginFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_login, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View) {
        // Without an attached activity, no views are bound and no listeners are set.
        if (activity == null) return

        mEmailEditText = view.findViewById(R.id.tv_login_email_edit_text)
        mPasswordEditText = view.findViewById(R.id.tv_login_password_edit_text)
        mLoginButton = view.findViewById(R.id.tv_login_button)
        ViewUtil.setFocusColorForView(mLoginButton as View, activity!! as Activity, R.color.light_grey, R.color.primaryColor)
        mLoginButton.setOnClickListener { onLoginButtonPressed() }

        mTermOfServiceTextView = view.findViewById(R.id.tv_login_term_of_service_text_view)
        ViewUtil.setFocusColorForTextView(mTermOfServiceTextView, activity!! as Activity)
        mTermOfServiceTextView.setOnClickListener { showTermOfService() }

        mForgetPasswordTextView = view.findViewById(R.id.tv_login_forget_password_text_view)
        ViewUtil.setFocusColorForTextView(mForgetPasswordTextView, activity!! as Activity)
        mForgetPasswordTextView.setOnClickListener { pushForgetPassword() }

    }

    /**
     * This runs on every resume, so coming back to the screen replaces whatever was typed in the
     * email field with the last saved username.
     */
    override fun onResume() {
        loadSavedUsername()
        super.onResume()
    }


    private fun loadSavedUsername() {
        val prefs = if (activity != null) activity!!.getSharedPreferences(TAG, Context.MODE_PRIVATE) else null
        // A missing key yields "", so the field starts empty on first use.
        mEmailEditText.setText(prefs?.getString(kUsername, ""))
    }

    private fun saveUsername() {
        var prefsEditor : SharedPreferences.Editor?
        val prefs = if (activity != null) activity!!.getSharedPreferences(TAG, Context.MODE_PRIVATE) else null
        // Each step is null-safe, so nothing is written while detached; apply() commits the edit
        // in the background.
        prefsEditor = prefs?.edit()
        prefsEditor?.putString(kUsername, mEmailEditText.text.toString())
        prefsEditor?.apply()
    }

    /**
     * Errors are cleared before validation so a message from an earlier attempt does not stay next
     * to a field that is now filled.
     */
    private fun clearErrors() {
        mEmailEditText.error = null
        mPasswordEditText.error = null
    }

    private fun onLoginButtonPressed() {
        clearErrors()
        if(validateInput()) {
            login()
        }
    }

    /**
     * The email field is checked before the password, so only the first empty field gets the
     * shake, the error text and focus. Whitespace-only input counts as non-empty.
     */
    private fun validateInput() : Boolean {
        if (activity == null) return false

        if (mEmailEditText.text!!.length == 0) {
            ViewUtil.shakeView(activity!! as Context, mEmailEditText)
            mEmailEditText.error = getString(R.string.tv_signup_with_email_please_enter_email_or_phone_or_username)
            mEmailEditText.requestFocus()
            return false
        }

        if (mPasswordEditText.text!!.length == 0) {
            ViewUtil.shakeView(activity!! as Context, mPasswordEditText)
            mPasswordEditText.error = getString(R.string.tv_signup_with_email_please_enter_password)
            mPasswordEditText.requestFocus()
            return false
        }

        return true
    }

    private fun login() {
        if (activity == null) return

        // The username is saved before the request, so it is remembered even when the login fails.
        this.saveUsername()
        // The text is sent exactly as typed, without trimming; the two lambdas route the results
        // to onLoginSuccess and onLoginFailed.
        MonoMaxAPI.login(activity!! as Context,
            mEmailEditText.text.toString(),
            mPasswordEditText.text.toString(),
            { response -> onLoginSuccess(response) },
            { code, message, response -> onLoginFailed(code, message, response) }
        )
    }

    internal fun onLoginSuccess(data: AuthResponse?) {
        if (activity == null) return

        activity?.runOnUiThread {
            Toast.makeText(activity, R.string.login_success, Toast.LENGTH_SHORT).show()
        }

        // Both tokens are overwritten even when the response lacks them, while the expiry is only
        // updated when present, so a previous value survives.
        Config.getInstance(activity!! as Context).accessToken = data?.data?.access_token
        Config.getInstance(activity!! as Context).refreshToken = data?.data?.refresh_token
        if (data?.data?.expires_in != null) {
            Config.getInstance(activity!! as Context).tokenExpired = data?.data?.expires_in!!
        }

        // Persisting happens after all three fields are set, so the saved state reflects this
        // login.
        Config.getInstanceRef().savePersistence()

        val activityIntent = Intent(activity, TVSplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the auth activities from the back stack, so Back
        // cannot return to the login screen.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(activityIntent)
        activity?.overridePendingTransition(R.anim.fade_in,R.anim.fade_out)
    }

    internal fun onLoginFailed(errorCode: Int, errorMessage: String?, data: AuthResponse?) {
        if (activity == null) return

        // Only 401 produces feedback; any other error code shows nothing.
        if(errorCode == 401) {
            var errorMsg: String? = null
            // With a deletion date present, the message is the deletion text, then the formatted
            // date, then the thanks text, joined by single spaces.
            if (data?.permanent_delete_at != null) {
                errorMsg = getString(R.string.delete_account_login) + " " +
                        Utils.formatExpireDate(data.permanent_delete_at!!) + " " +
                        getString(R.string.thankyou)
                val dialog = ConfirmationDialogFragment().dialog
                var window = dialog?.window
                window?.setBackgroundDrawableResource(android.R.color.white)
                val confirmationDialogFragment : ConfirmationDialogFragment = ConfirmationDialogFragment(errorMsg)
                confirmationDialogFragment.show(
                    childFragmentManager,
                    "ConfirmationDialog"
                )
            } else {
                activity?.runOnUiThread {
                    Toast.makeText(activity, "Login failed : " + errorMessage, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun showTermOfService() {
        if (activity == null) return

        // The cast throws if the host activity is not a TVAuthActivity.
        val authActivity = activity as TVAuthActivity
        authActivity.pushTermOfServiceFragment()
    }

    private fun pushForgetPassword() {
        if (activity == null) return

        val authActivity = activity as TVAuthActivity
        authActivity.pushForgetPasswordTelnoFragment(false)
    }
}
