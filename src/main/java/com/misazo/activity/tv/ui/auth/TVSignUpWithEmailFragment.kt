/*
 * Runs a TV sign-up screen that collects an email, a password and a password confirmation, checks
 * them locally, then sends the email and password with an accepted version number to MonoMaxAPI.
 * setupView binds the views and wires the clicks. A sign-up click clears old errors, runs
 * validateInput, and calls signUpWithEmail only if the checks pass. The result comes back through
 * one of two callbacks: success hands the returned ref to the hosting TVAuthActivity, and failure
 * shows a toast. Switching to phone sign-up and opening the terms of service also go through that
 * host activity.
 */
package com.misazo.activity.tv.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.SignUpWithEmailResponse
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

class TVSignUpWithEmailFragment(acceptedVersion: Int = 0) : Fragment() {
    /** Kept in the arguments, so a fragment the system rebuilds from its class still sends it. */
    val mAcceptedVersion: Int get() = requireArguments().getInt("mAcceptedVersion")
    /**
     * Writes the key that mAcceptedVersion reads back, so the value is 0 when the constructor gets
     * no argument.
     */
    init { arguments = Bundle().apply { putInt("mAcceptedVersion", acceptedVersion) } }

    val TAG = "TVSignUpWithEmailFragment"

    /**
     * These lateinit views are assigned only in setupView, and reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mEmailEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText

    private lateinit var mSignupButton: Button
    private lateinit var mSwitchToPhoneNumberTextView: TextView
    private lateinit var mTermOfServiceTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tv_signup_with_email, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View) {
        // With no attached activity the views stay unassigned and no click listeners are set.
        if (activity == null){
            return
        }
        mEmailEditText = view.findViewById(R.id.tv_signup_with_email_email_text_view)
        mPasswordEditText = view.findViewById(R.id.tv_signup_with_email_password_textview)
        mConfirmPasswordEditText = view.findViewById(R.id.tv_signup_with_email_confirm_password_textview)

        mSignupButton = view.findViewById(R.id.tv_signup_with_email_button)
        mSwitchToPhoneNumberTextView = view.findViewById(R.id.tv_signup_with_email_switch_to_telno_button)
        mTermOfServiceTextView = view.findViewById(R.id.tv_signup_with_email_term_of_service_text_view)

        // Gives the button and both text links a visible focus colour, since a TV remote moves
        // focus between them instead of tapping.
        ViewUtil.setFocusColorForView(mSignupButton, requireActivity(), R.color.light_grey,R.color.primaryColor)
        ViewUtil.setFocusColorForTextView(mSwitchToPhoneNumberTextView, requireActivity())
        ViewUtil.setFocusColorForTextView(mTermOfServiceTextView, requireActivity())


        mSignupButton.setOnClickListener { onSignUpButtonPressed() }
        mSwitchToPhoneNumberTextView.setOnClickListener { onSwitchToTelnoButtonPressed() }
        mTermOfServiceTextView.setOnClickListener { showTermOfService() }
    }


    private fun clearErrors() {
        mEmailEditText.error = null
        mPasswordEditText.error = null
        mConfirmPasswordEditText.error = null
    }

    private fun showTermOfService(){
        // The host must be a TVAuthActivity, because the cast throws otherwise.
        val activity = activity as TVAuthActivity
        activity.pushTermOfServiceFragment()
    }

    private fun onSignUpButtonPressed() {
        this.clearErrors()
        if (validateInput()) {
            signUpWithEmail()
        }
    }

    private fun onSwitchToTelnoButtonPressed() {
        (activity as TVAuthActivity).showSignUpWithTelNoFragment()
    }

    private fun validateInput(): Boolean {
        if (activity == null){
            return false
        }

        val passwordString = mPasswordEditText.text.toString()
        val confirmPasswordString = mConfirmPasswordEditText.text.toString()

        if (mEmailEditText.text.isEmpty()) {
            Toast.makeText(activity, R.string.tv_signup_with_email_please_enter_email, Toast.LENGTH_LONG).show()
            mEmailEditText.error = getString(R.string.tv_signup_with_email_please_enter_email)
            mEmailEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mEmailEditText)
            return false
        }

        if (mPasswordEditText.text.isEmpty()) {
            Toast.makeText(activity, R.string.tv_signup_with_email_please_enter_password, Toast.LENGTH_LONG).show()
            mPasswordEditText.error = getString(R.string.tv_signup_with_email_please_enter_password)
            mPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mPasswordEditText)
            return false
        }

        if (mConfirmPasswordEditText.text.isEmpty()) {
            Toast.makeText(activity, R.string.tv_signup_with_email_please_confirm_password, Toast.LENGTH_LONG).show()
            mConfirmPasswordEditText.error = getString(R.string.tv_signup_with_email_please_confirm_password)
            mConfirmPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mConfirmPasswordEditText)
            return false
        }

        // This exact, case-sensitive comparison is reached only when all three fields are
        // non-empty.
        if (passwordString != confirmPasswordString) {
            Toast.makeText(activity, R.string.password_do_not_match, Toast.LENGTH_LONG).show()
            mConfirmPasswordEditText.error = getString(R.string.password_do_not_match)
            mConfirmPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mConfirmPasswordEditText)
            return false
        }
        return true
    }

    private fun signUpWithEmail() {
        val emailString = mEmailEditText.text.toString()
        val passwordString = mPasswordEditText.text.toString()
        // The fragment passes its two handlers as function references, and the API reports the
        // outcome through them.
        MonoMaxAPI.signUpWithEmail(emailString,passwordString,mAcceptedVersion, ::onSignUpWithEmailSuccess, ::onSignUpWithEmailFailed)
    }

    internal fun onSignUpWithEmailSuccess(signUpWithEmailResponse: SignUpWithEmailResponse?) {
        // The call returns asynchronously, so the fragment may already be detached when this runs,
        // and the result is then dropped.
        if (activity == null) {
            return
        }
        // A null response is only logged, so the user stays on this screen with no message.
        if (signUpWithEmailResponse == null) {
            Timber.d("resposne is null ")
            return
        }
        // The ref is passed to the verify-email step, which is pushed through the host activity.
        val ref = signUpWithEmailResponse.ref
        Timber.d("Sign up with email success with ref : $ref")
        (activity as TVAuthActivity).pushVerifyEmailFragment(ref)

    }

    internal fun onSignUpWithEmailFailed(code: Int, message: String?) {
        if (activity == null) {
            return
        }
        // The raw code and message are shown to the user, so a null message prints as "null".
        val toastString = "Sign up failed , code : $code , message : $message"
        Toast.makeText(activity, toastString, Toast.LENGTH_LONG).show()

    }

}
