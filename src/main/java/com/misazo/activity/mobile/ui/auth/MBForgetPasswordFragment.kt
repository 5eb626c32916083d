/*
 * Lets a user ask for a password reset either by email address or by phone number, using one
 * shared input field whose meaning is set by the current mode. Tapping a switch button changes
 * mCurrentMode and restyles the toggle, the hint, the input type and the submit label. Submitting
 * checks that the field is not empty, then calls the matching MonoMaxAPI request with a success
 * and a failure callback. Each callback returns early if the fragment is no longer attached.
 * Otherwise it hides the loading view and either moves the host MBAuthActivity on to its next step
 * or shows an error dialog.
 */
package com.misazo.activity.mobile.ui.auth

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ForgetPasswordEmailResponse
import com.misazo.activity.api.model.ForgetPasswordTelNoResponse
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

class MBForgetPasswordFragment : Fragment() {
    val TAG = "MBForgetPasswordFragment"
    /**
     * Decides which empty-field message validateInput shows and which request
     * onSubmitButtonPressed sends; only switchToEmail and switchToSMS change it.
     */
    private var mCurrentMode: MBForgetPasswordFragmentMode = MBForgetPasswordFragmentMode.Email
    private lateinit var mSwitchEmailButton: View
    private lateinit var mEmailIconImageView: ImageView
    private lateinit var mSwitchSMSButton: View
    private lateinit var mSMSIconImageView: ImageView
    private lateinit var mInputEditText: EditText
    private lateinit var mEmailTextView: TextView
    private lateinit var mSMSTextView: TextView
    private lateinit var mSubmitButton: Button
    private lateinit var mInstructionTextView: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The lateinit view fields are first assigned here, so the switch and submit handlers, which
     * all touch them, are only registered once the views they use are found.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSwitchEmailButton = view.findViewById(R.id.mb_forget_password_email_button)
        mSwitchEmailButton.setOnClickListener { switchToEmail() }
        mEmailIconImageView = view.findViewById(R.id.mb_forget_password_email_icon_image_view)
        mSwitchSMSButton = view.findViewById(R.id.mb_forget_password_sms_button)
        mSwitchSMSButton.setOnClickListener { switchToSMS() }
        mSMSIconImageView = view.findViewById(R.id.mb_forget_password_sms_icon_image_view)
        mInputEditText = view.findViewById(R.id.mb_forget_input_edit_text)
        mEmailTextView = view.findViewById(R.id.mb_forget_password_email_text_view)
        mSMSTextView = view.findViewById(R.id.mb_forget_password_sms_text_view)
        mInstructionTextView = view.findViewById(R.id.mb_forget_password_instruction_text_view)
        mSubmitButton = view.findViewById(R.id.mb_forget_password_button)
        mSubmitButton.setOnClickListener { onSubmitButtonPressed() }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mb_forget_password, container, false)
    }

    override fun onResume() {
        super.onResume()
        // A single space blanks the host activity's title while this screen is resumed.
        activity?.setTitle(" ")
    }

    /**
     * Highlights the email side of the toggle with the orange background and white-gray tint and
     * text, outlines the SMS side in dark gray, and then sets the shared input up for an address;
     * switchToSMS is the exact reverse for the styling.
     */
    private fun switchToEmail() {
        mCurrentMode = MBForgetPasswordFragmentMode.Email
        mSwitchEmailButton.background = activity?.getDrawable(R.drawable.button_round_orange_ripple)
        ViewUtil.setImageViewTint(activity!!, mEmailIconImageView, R.color.new_design_text_white_gray)
        mSwitchSMSButton.background =
                activity?.getDrawable(R.drawable.button_round_outline_grey_ripple)
        ViewUtil.setImageViewTint(activity!!, mSMSIconImageView, R.color.new_design_text_dark_gray)
        mInstructionTextView.text = getString(R.string.mb_forget_password_email_instruction)
        mEmailTextView.setTextColor(
                activity!!.resources.getColor(R.color.new_design_text_white_gray)
        )
        mSMSTextView.setTextColor(activity!!.resources.getColor(R.color.new_design_text_dark_gray))

        mInputEditText.hint =
                activity?.getString(R.string.tv_signup_with_email_please_enter_email)
        mInputEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        mInputEditText.imeOptions = EditorInfo.IME_ACTION_GO
        // The action id is ignored, so any editor action submits, and returning true consumes it;
        // switchToSMS does not replace this listener or imeOptions, so both remain after switching
        // modes.
        mInputEditText.setOnEditorActionListener { _, _, _ ->
            onSubmitButtonPressed()
            return@setOnEditorActionListener true
        }
        mSubmitButton.text = activity?.getString(R.string.send_email)
    }

    /**
     * Changes mode and styling only, so the editor listener and imeOptions stay as the last email
     * switch left them, if there was one.
     */
    private fun switchToSMS() {
        mCurrentMode = MBForgetPasswordFragmentMode.SMS
        mSwitchEmailButton.background =
                activity?.getDrawable(R.drawable.button_round_outline_grey_ripple)
        ViewUtil.setImageViewTint(activity!!, mEmailIconImageView, R.color.new_design_text_dark_gray)
        mSwitchSMSButton.background = activity?.getDrawable(R.drawable.button_round_orange_ripple)
        ViewUtil.setImageViewTint(activity!!, mSMSIconImageView, R.color.new_design_text_white_gray)
        mInstructionTextView.text = getString(R.string.mb_forget_password_OTP_instruction)
        mEmailTextView.setTextColor(activity!!.resources.getColor(R.color.new_design_text_dark_gray))
        mSMSTextView.setTextColor(activity!!.resources.getColor(R.color.new_design_text_white_gray))

        mInputEditText.hint =
                activity?.getString(R.string.tv_signup_with_telno_enter_phone_number)
        mInputEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_CLASS_PHONE
        mSubmitButton.text = activity?.getString(R.string.confirm_phone_number)
    }

    /**
     * Nothing is sent unless validateInput passes; the mode alone picks the email or SMS request.
     */
    private fun onSubmitButtonPressed() {
        if (validateInput()) {
            if (mCurrentMode == MBForgetPasswordFragmentMode.SMS) {
                sendForgetPasswordSMS()
            } else {
                sendForgetPasswordEmail()
            }
        }
    }

    /**
     * Only emptiness is checked, not the format, so any non-empty text, even spaces, is sent as
     * typed. On failure the error text matches the hint for the current mode, and the field is
     * focused and shaken so the problem is visible.
     */
    private fun validateInput(): Boolean {
        if (mInputEditText.text.isNullOrEmpty()) {
            if (mCurrentMode == MBForgetPasswordFragmentMode.SMS) {
                mInputEditText.error = getString(R.string.tv_signup_with_telno_enter_phone_number)
                mInputEditText.requestFocus()
                ViewUtil.shakeView(activity!!, mInputEditText)
            } else {
                mInputEditText.error = getString(R.string.tv_signup_with_email_please_enter_email)
                mInputEditText.requestFocus()
                ViewUtil.shakeView(activity!!, mInputEditText)
            }
            return false
        }
        return true
    }

    /**
     * Shows the loading overlay before the request; both onEmailSuccess and onEmailFailed hide it,
     * so every outcome that reaches a callback clears it.
     */
    private fun sendForgetPasswordEmail() {
        if (activity == null) {
            return
        }
        ViewUtil.showLoadingProgressViewForActivity(activity!!)
        MonoMaxAPI.requestPasswordResetByEmail(
                mInputEditText.text.toString(),
                { response -> onEmailSuccess(response) },
                { code, message -> onEmailFailed(code, message) }
        )
    }

    /**
     * The cast assumes the host activity is MBAuthActivity; the response itself is not read.
     */
    internal fun onEmailSuccess(forgetPasswordEmailResponse: ForgetPasswordEmailResponse?) {
        if (activity == null) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        (activity as MBAuthActivity).pushForgetPasswordEmailSentResultFragment()
    }

    internal fun onEmailFailed(code: Int, message: String?) {

        if (activity == null) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        // Status 422 maps to the localized not-found message, and any other code shows the raw
        // values, for example code 500 with message "x" gives "code : 500 , message : x".
        val alertMessage: String = if (code == 422) {
            getString(R.string.email_not_found)
        } else {
            "code : $code , message : $message"
        }
        // The neutral button's listener is empty, and the dialog is closed by the builder's
        // default behaviour when the button is tapped.
        val dialog = AlertDialog.Builder(activity!!)
                .setTitle(R.string.tv_forget_password_email_email_failed)
                .setMessage(alertMessage)
                .setNeutralButton(R.string.dismiss) { dialog, which -> }
                .create()
        dialog.show()
    }

    /**
     * Unlike sendForgetPasswordEmail, there is no attached check before activity!! here.
     */
    private fun sendForgetPasswordSMS() {
        ViewUtil.showLoadingProgressViewForActivity(activity!!)
        MonoMaxAPI.requestPasswordResetByTelNo(
                mInputEditText.text.toString(),
                { response -> onSMSSuccess(response) },
                { code, message -> onSMSFailed(code, message) }
        )
    }

    internal fun onSMSSuccess(forgetPasswordTelNoResponse: ForgetPasswordTelNoResponse?) {
        Timber.d("on SMS Success")
        if (activity == null) {
            return
        }
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        // A null response is treated as failure: a short toast appears and the user stays on this
        // screen with the input kept.
        if (forgetPasswordTelNoResponse == null) {
            Toast.makeText(activity!!, R.string.tv_forget_password_Telno_failed, Toast.LENGTH_SHORT)
                    .show()
            return
        }
        // The ref from the response is passed to the OTP verification step, and a null ref is
        // passed on as 0.
        val ref = forgetPasswordTelNoResponse.ref
        (activity as MBAuthActivity).pushForgetPasswordVerifyOTPFragment(ref?.toInt() ?: 0)
    }

    internal fun onSMSFailed(code: Int, message: String?) {
        Timber.d("on SMS Failed")
        if (activity == null) {
            return
        }
        // The same code mapping as onEmailFailed is used, with the invalid phone number message
        // for 422.
        val alertMessage: String = if (code == 422) {
            getString(R.string.tv_forget_password_telno_invalid_telno)
        } else {
            "code : $code ,message : $message"
        }
        // The loading view is hidden before the dialog is built, so the overlay never covers the
        // dialog.
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        val dialog = AlertDialog.Builder(activity!!)
                .setTitle(R.string.tv_forget_password_Telno_failed)
                .setMessage(alertMessage)
                .setNeutralButton(R.string.dismiss) { dialog, which -> }
                .create()
        dialog.show()
    }
}
