/*
 * Collects an email address for a password reset and sends it through
 * MonoMaxAPI.requestPasswordResetByEmail. Submit first clears the old field error, then rejects an
 * empty field with a toast, a shake and an inline error, and only after that calls the API. The
 * success callback moves the host TVAuthActivity to the sent-confirmation screen on the back
 * stack, while failure only shows a toast. The callbacks and the SMS link cast the host to
 * TVAuthActivity, and the callbacks check that the fragment still has an activity before touching
 * the UI.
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
import com.misazo.activity.api.model.ForgetPasswordEmailResponse
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class TVForgetPasswordEmailFragment : Fragment() {
    val TAG = "TVForgetPasswordEmailFragment"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_tv_forget_password_email, container, false)
        this.setupView(view)
        return view
    }

    /**
     * These are set by setupView during onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mEmailEditText : EditText
    lateinit var mSubmitButton : Button
    lateinit var mSwitchToSMSTextView : TextView
    private fun setupView(view : View) {
        if (getActivity() == null) {
            return
        }
        mEmailEditText = view.findViewById(R.id.tv_forget_password_email_edit_text)
        mSubmitButton = view.findViewById(R.id.tv_forget_password_email_button)
        mSwitchToSMSTextView = view.findViewById(R.id.tv_forget_password_email_switch_to_telno_button)
        ViewUtil.setFocusColorForView(
            mSubmitButton,
            getActivity()!!,
            R.color.light_grey, R.color.primaryColor
        )
        ViewUtil.setFocusColorForTextView(
            mSwitchToSMSTextView,
            getActivity()!!
        )
        mSubmitButton.setOnClickListener {
            this.onSubmitButtonPressed()
        }
        mSwitchToSMSTextView.setOnClickListener {
            this.onSwitchToSMSButtonPressed()
        }
    }

    private fun validateInput() : Boolean{
        var emailText = mEmailEditText.text
        // Only an empty field fails. A single space has length 1 and passes, and the email format
        // is not checked here.
        if (emailText.length == 0) {
            Toast.makeText(
                getActivity(),
                R.string.tv_forget_password_email_enter_email_address,
                Toast.LENGTH_LONG
            ).show()
            ViewUtil.shakeView(
                getActivity()!!,
                mEmailEditText
            )
            mEmailEditText.error = getString(R.string.tv_signup_with_email_please_enter_email)
            return false
        }
        return true
    }

    private fun clearErrors() {
        mEmailEditText.error = null
    }

    private fun onSubmitButtonPressed() {
        // Runs before validation, so an error left from an earlier attempt disappears once the
        // input is accepted.
        clearErrors()
        if (validateInput() == false) {
            return
        }
        this.sendForgetPasswordEmail()
    }

    /**
     * Passes false, so the telno form replaces this one instead of stacking on top of it.
     */
    private fun onSwitchToSMSButtonPressed() {
        (getActivity()!! as TVAuthActivity).pushForgetPasswordTelnoFragment(false)
    }

    private fun sendForgetPasswordEmail() {
        // Sends the text as typed, without trimming. The two lambdas route the API's result to the
        // success or failure handler below.
        MonoMaxAPI.requestPasswordResetByEmail(
            mEmailEditText.text.toString(),
            {response : ForgetPasswordEmailResponse? -> onSendForgetPasswordEmailSuccess(response)},
            {code : Int, message : String? -> onSendForgetPasswordEmailFailed(code, message)}
        )
    }

    private fun onSendForgetPasswordEmailSuccess(response : ForgetPasswordEmailResponse?) {
        // The response may arrive after the fragment has been detached, so all UI work is skipped
        // when there is no activity.
        if (getActivity() == null) {
            return
        }
        Timber.d("on forget password email success , response : " + response)
        Toast.makeText(
            getActivity()!!,
            R.string.tv_forget_password_email_email_sent,
            Toast.LENGTH_LONG
        ).show()
        (getActivity()!! as TVAuthActivity).
            pushForgetPasswordEmailSentFragment(true)
    }

    private fun onSendForgetPasswordEmailFailed(code : Int, message : String?) {
        // Logged before the activity check, so failures are recorded even when the fragment is
        // detached.
        Timber.d("Email sent failed , code : " + code + " ,message : " + message)
        if (getActivity() == null) {
            return
        }
        Toast.makeText(
            getActivity()!!,
            R.string.tv_forget_password_email_email_failed,
            Toast.LENGTH_LONG
        ).show()
    }
}
