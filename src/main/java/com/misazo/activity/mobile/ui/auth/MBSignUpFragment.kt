/*
 * Sign-up screen that takes a phone number or an email address, a password and its confirmation,
 * checks them on the device, and then calls MonoMaxAPI with the accepted legal version.
 * mCurrentMode decides which register path runs; toggleMode switches it, and the register button
 * and the confirm field's editor action both start the same submit. Each path shows a loading view
 * before the call and hides it in its success or failure callback. Each callback first returns if
 * the fragment is no longer attached. Success hands navigation to the host MBAuthActivity, and
 * failure shows a dialog where status 422 maps to a fixed message for each mode.
 */
package com.misazo.activity.mobile.ui.auth

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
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
import com.misazo.activity.api.model.SignUpTelNoResponse
import com.misazo.activity.api.model.SignUpWithEmailResponse
import com.misazo.activity.util.LegalUtil
import com.misazo.activity.util.ViewUtil

/**
 * Because the only parameter has a default of 0, Kotlin also generates a no-argument constructor,
 * so the system can rebuild the fragment from its class.
 */
class MBSignUpFragment(acceptedVersion: Int = 0) : Fragment() {
    /** Kept in the arguments, so a fragment the system rebuilds from its class still sends it. */
    val mAcceptedVersion: Int get() = requireArguments().getInt("mAcceptedVersion")
    /**
     * This runs during construction, before any lifecycle callback, so requireArguments in
     * mAcceptedVersion never finds null arguments. If the arguments are later replaced without
     * this key, getInt returns 0.
     */
    init { arguments = Bundle().apply { putInt("mAcceptedVersion", acceptedVersion) } }
    companion object {
        val TAG: String = "MBSignUpFragment"
    }
    /**
     * Starts in TelNo, so the first toggle switches to Email.
     */
    private var mCurrentMode: MBSignUpFragmentMode = MBSignUpFragmentMode.TelNo
    /**
     * These lateinit views are assigned in onViewCreated. Every listener that reads them is
     * attached there too, after the assignment.
     */
    private lateinit var mUsernameEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mRegisterButton: Button
    private lateinit var mSwitchTextView: TextView
    private lateinit var mTermConditionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This uses the framework action bar, which can be null, hence the safe calls;
        // onViewCreated sets the activity title again.
        activity?.actionBar?.setTitle(activity?.getString(R.string.SignUp))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.setTitle(context?.getString(R.string.SignUp))

        // UI
        this.mUsernameEditText = view.findViewById(R.id.mb_sign_up_username_edit_text)
        this.mPasswordEditText = view.findViewById(R.id.mb_sign_up_password_edit_text)
        this.mConfirmPasswordEditText = view.findViewById(R.id.mb_sign_up_confirm_password_edit_text)
        // Returning true consumes every editor action whatever its id, so any IME action on the
        // confirm field submits the form.
        this.mConfirmPasswordEditText.setOnEditorActionListener { textView, i, keyEvent ->
            this.onRegisterButtonPressed()
            true
        }
        this.mRegisterButton = view.findViewById(R.id.mb_sign_up_button)
        this.mRegisterButton.setOnClickListener {
            this.onRegisterButtonPressed()
        }
        this.mSwitchTextView = view.findViewById(R.id.mb_sign_up_switch_to_email_text_view)
        this.mSwitchTextView.setOnClickListener {
            this.toggleMode()
        }
        this.mTermConditionTextView = view.findViewById(R.id.mb_sign_up_term_button)
        this.mTermConditionTextView.setOnClickListener {
            LegalUtil.openTermAndConditionFromActivity(requireActivity())
        }
    }

    /**
     * The view is inflated without attaching it to container, because the fragment manager adds it
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mb_sign_up, container, false)
    }

    private fun toggleMode() {
        // The hint, input type, switch label and mode change together. Text already typed in the
        // username field is kept across the switch.
        if ( this.mCurrentMode == MBSignUpFragmentMode.TelNo ) {
            // Currently TelNo -> toggle to Email
            this.mUsernameEditText.hint = getString(R.string.tv_signup_with_email_please_enter_email)
            // The input type flags are combined with or: the text class plus the email-address
            // variation.
            this.mUsernameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            this.mSwitchTextView.text = getString(R.string.tv_signup_with_email_signup_with_telno_instead)
            mCurrentMode = MBSignUpFragmentMode.Email
        } else {
            // Currently Email -> toggle to TelNo
            this.mUsernameEditText.hint = getString(R.string.tv_signup_with_telno_enter_phone_number)
            this.mUsernameEditText.inputType = InputType.TYPE_CLASS_PHONE
            this.mSwitchTextView.text = getString(R.string.tv_signup_with_telno_signup_with_email_instead)
            mCurrentMode = MBSignUpFragmentMode.TelNo
        }
    }

    /**
     * Clearing first means only the error from the current validation run stays shown.
     */
    private fun clearErrors() {
        this.mUsernameEditText.error = null
        this.mPasswordEditText.error = null
        this.mConfirmPasswordEditText.error = null
    }

    private fun onRegisterButtonPressed() {
        this.clearErrors()
        if ( !this.validateInput() ) return
        if ( mCurrentMode == MBSignUpFragmentMode.TelNo ) {
            this.registerByTelNo()
        } else if ( mCurrentMode == MBSignUpFragmentMode.Email ) {
            this.registerByEmail()
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty username, empty password, empty
     * confirmation, mismatch, then length. For example, "abc" and "abc" pass the mismatch check
     * and fail at length 3 < 6, with the error set on the password field.
     */
    private fun validateInput(): Boolean {
        // isNullOrEmpty only rejects zero-length text, so a value made only of spaces passes.
        if ( this.mUsernameEditText.text.isNullOrEmpty() ) {
            ViewUtil.shakeView( requireActivity(), this.mUsernameEditText )
            // The field's hint doubles as its error message, so the username error shows whichever
            // prompt the current mode set.
            this.mUsernameEditText.error = this.mUsernameEditText.hint
            this.mUsernameEditText.requestFocus()
            return false
        }
        if ( this.mPasswordEditText.text.isNullOrEmpty() ) {
            ViewUtil.shakeView( requireActivity(), this.mPasswordEditText )
            this.mPasswordEditText.error = this.mPasswordEditText.hint
            this.mPasswordEditText.requestFocus()
            return false
        }
        if ( this.mConfirmPasswordEditText.text.isNullOrEmpty() ) {
            ViewUtil.shakeView( requireActivity(), this.mConfirmPasswordEditText )
            this.mConfirmPasswordEditText.error = this.mConfirmPasswordEditText.hint
            this.mConfirmPasswordEditText.requestFocus()
            return false
        }
        val password = this.mPasswordEditText.text.toString()
        val confirmPassword = this.mConfirmPasswordEditText.text.toString()
        // Kotlin's != compares the strings by content, not by reference.
        if ( password != confirmPassword ) {
            ViewUtil.shakeView( requireActivity(), this.mPasswordEditText )
            ViewUtil.shakeView( requireActivity(), this.mConfirmPasswordEditText )
            this.mPasswordEditText.error = getString(R.string.password_do_not_match)
            this.mConfirmPasswordEditText.error = getString(R.string.password_do_not_match)
            this.mConfirmPasswordEditText.requestFocus()
            return false
        }
        if ( this.mPasswordEditText.text.length < 6 ) {
            ViewUtil.shakeView( requireActivity(), this.mPasswordEditText )
            this.mPasswordEditText.error = getString(R.string.minimum_password_length_6)
            this.mPasswordEditText.requestFocus()
            return false
        }
        if ( this.mConfirmPasswordEditText.text.length < 6 ) {
            ViewUtil.shakeView( requireActivity(), this.mConfirmPasswordEditText )
            this.mConfirmPasswordEditText.error = getString(R.string.minimum_password_length_6)
            this.mConfirmPasswordEditText.requestFocus()
            return false
        }
        return true
    }

    /**
     * Email Register
     */

    private fun registerByEmail() {
        // The loading view shown here is hidden only inside the callbacks, after their attachment
        // check.
        ViewUtil.showLoadingProgressViewForActivity(requireActivity())
        val emailAddress: String = this.mUsernameEditText.text.toString()
        val password: String = this.mPasswordEditText.text.toString()
        // The callbacks are bound method references, so this fragment stays referenced until the
        // API invokes one of them.
        MonoMaxAPI.signUpWithEmail(
            emailAddress,
            password,
            this.mAcceptedVersion,
            this::onEmailSuccess,
            this::onEmailFailed
        )
    }


    internal fun onEmailSuccess(signUpWithEmailResponse: SignUpWithEmailResponse?) {
        // A null activity means the fragment is detached; requireActivity would throw in that
        // state.
        if (activity == null) {
            return
        }
        // The response is never read, so a null response still moves on. The cast throws if the
        // host is not MBAuthActivity.
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        (activity as MBAuthActivity).pushSignUpEmailSentFragment()
    }

    internal fun onEmailFailed(code: Int, message: String?) {
        if (activity == null) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        var errorMessage: String
        // Status 422 maps to the invalid-email text. Any other status shows the raw values; for
        // example code 500 with a null message gives "code : 500 , message : null".
        if (code == 422) {
            errorMessage = getString(R.string.invalid_email)
        } else {
            errorMessage = "code : $code , message : $message"
        }

        // The neutral button's listener is empty; AlertDialog closes itself when the button is
        // tapped.
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(R.string.signup_failed)
            .setMessage(errorMessage)
            .setNeutralButton(R.string.dismiss, DialogInterface.OnClickListener { dialogInterface, i -> })
            .create()
        dialog.show()
    }

    /**
     * TelNo Register
     */

    private fun registerByTelNo() {
        ViewUtil.showLoadingProgressViewForActivity( requireActivity() )
        val telNo: String = this.mUsernameEditText.text.toString()
        val pw: String = this.mPasswordEditText.text.toString()
        MonoMaxAPI.signUpWithTelNo( telNo, pw, this.mAcceptedVersion, this::onTelNoSuccess, this::onTelNoFailed)
    }

    internal fun onTelNoSuccess( signUpTelNoResponse: SignUpTelNoResponse? ) {
        if (activity == null) {
            return
        }

        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        // Unlike the email path, a null response here shows a toast and stays on this screen. Past
        // this check, ref ?: 0 passes 0 only when ref itself is null.
        if ( signUpTelNoResponse == null ) {
            Toast.makeText( requireActivity(), R.string.signup_failed, Toast.LENGTH_SHORT ).show()
            return
        }
        (activity as MBAuthActivity).pushSignUpTelNoVerifyOTPFragment(signUpTelNoResponse?.ref ?: 0)

    }


    internal fun onTelNoFailed( code: Int, message: String? ) {
        if ( activity == null ) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        // Here 422 means the number is already used, not an invalid input. Other statuses show the
        // raw values, for example "Code : 404 , message :null", with no space after the last
        // colon.
        val messageToDisplay = if ( code == 422 ) getString(R.string.tv_signup_with_telno_number_already_used) else "Code : $code , message :$message"

        val dialog = AlertDialog.Builder( requireActivity() )
            .setTitle(R.string.signup_failed)
            .setMessage( messageToDisplay )
            .setNeutralButton(R.string.dismiss, DialogInterface.OnClickListener { dialogInterface, i -> })
            .create()
        dialog.show()
    }


}
