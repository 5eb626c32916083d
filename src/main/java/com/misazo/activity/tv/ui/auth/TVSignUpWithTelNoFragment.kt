/*
 * Collects a phone number and a password entered twice for sign-up on a TV screen, checks them,
 * and sends them with the accepted terms version to MonoMaxAPI.signUpWithTelNo. The views are
 * bound in setupView. A submit click clears old errors, validates, then sends the request, and the
 * API's success or failure callback decides the next step. A returned ref hands control to the
 * host TVAuthActivity to verify the number, while a 422 code marks the number field as already in
 * use. The lateinit views are shared by all these steps, so they must be bound before any click or
 * callback touches them.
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
import com.misazo.activity.api.model.SignUpTelNoResponse
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class TVSignUpWithTelNoFragment(acceptedVersion: Int = 0) : Fragment()
{
    /** Kept in the arguments, so a fragment the system rebuilds from its class still sends it. */
    val mAcceptedVersion: Int get() = requireArguments().getInt("mAcceptedVersion")
    /**
     * The constructor value is written into the arguments bundle under the same key the getter
     * reads, so mAcceptedVersion returns it; with the default, 0 is stored.
     */
    init { arguments = Bundle().apply { putInt("mAcceptedVersion", acceptedVersion) } }
    private lateinit var mTelNoEditText: EditText
    private lateinit var mPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mSubmitButton: Button
    private lateinit var mSwitchToEmailTextView: TextView

    private lateinit var mTermOfServiceTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tv_signup_with_tel_no, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View)
    {
        // If the fragment is not attached, setup stops before binding, leaving the lateinit views
        // unset.
        if (activity == null)
            return

        mTelNoEditText = view.findViewById(R.id.tv_signup_with_telno_telno_text_view)
        mPasswordEditText = view.findViewById(R.id.tv_signup_with_telno_password_textview)
        mConfirmPasswordEditText = view.findViewById(R.id.tv_signup_with_telno_confirm_password_textview)
        mSubmitButton = view.findViewById(R.id.tv_signup_with_telno_button)
        ViewUtil.setFocusColorForView(mSubmitButton, requireActivity(), R.color.light_grey, R.color.primaryColor)
        mSubmitButton.setOnClickListener {
            onSubmitButtonPressed()
        }
        mSwitchToEmailTextView = view.findViewById(R.id.tv_signup_with_telno_switch_to_email_text_view)
        ViewUtil.setFocusColorForTextView(mSwitchToEmailTextView, requireActivity())
        mSwitchToEmailTextView.setOnClickListener {
            onSwitchToEmailButtonPressed()
        }

        mTermOfServiceTextView = view.findViewById(R.id.tv_sign_up_with_telno_term_of_service_text_view)
        ViewUtil.setFocusColorForTextView(mTermOfServiceTextView, requireActivity())
        mTermOfServiceTextView.setOnClickListener {
            showTermOfService()
        }
    }

    /**
     * Relies on the host being a TVAuthActivity; the cast is not checked here.
     */
    private fun onSwitchToEmailButtonPressed()
    {
        (activity as TVAuthActivity).showSignUpWithEmailFragment()
    }

    /**
     * Removes error markers left by an earlier attempt so only the current check's error shows.
     */
    private fun clearErrorFromEditText()
    {
        mTelNoEditText.error = null
        mPasswordEditText.error = null
        mConfirmPasswordEditText.error = null

    }

    private fun onSubmitButtonPressed()
    {
        // Errors are cleared before validation so that a field fixed since the last press no
        // longer shows its old message.
        clearErrorFromEditText()
        if (validateFormInput())
        {
            sendRegister()
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first problem: empty phone, empty password,
     * empty confirmation, then mismatch. Each failure shows a toast, sets the field error with an
     * icon, focuses and shakes that field, and returns false. The mismatch check passes false as
     * ignoreCase, so it is case-sensitive: phone "0812", password "abc" and confirmation "abC"
     * pass the emptiness checks and fail the last, marking the confirmation field.
     */
    private fun validateFormInput(): Boolean
    {
        if (activity == null)
            return false

        val password: String = mPasswordEditText.text.toString()
        val confirmPassword: String = mConfirmPasswordEditText.text.toString()

        // isEmpty tests the raw text, so a field holding only spaces passes this check.
        if (mTelNoEditText.text.isEmpty())
        {
            Toast.makeText(
                activity,
                R.string.tv_signup_with_telno_enter_phone_number,
                Toast.LENGTH_LONG
            ).show()
            mTelNoEditText.setError(
                getString(R.string.tv_signup_with_telno_enter_phone_number),
                resources.getDrawable(R.drawable.baseline_error_24)
            )
            mTelNoEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mTelNoEditText)
            return false
        } else if (mPasswordEditText.text.isEmpty())
        {
            Toast.makeText(activity, R.string.tv_signup_with_telno_choose_your_password, Toast.LENGTH_LONG)
                .show()
            mPasswordEditText.setError(
                getString(R.string.tv_signup_with_telno_choose_your_password),
                resources.getDrawable(R.drawable.baseline_error_24)
            )
            mPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mPasswordEditText)
            return false
        } else if (mConfirmPasswordEditText.text.isEmpty())
        {
            Toast.makeText(activity, R.string.confirm_password, Toast.LENGTH_LONG)
                .show()
            mConfirmPasswordEditText.setError(
                getString(R.string.confirm_password),
                resources.getDrawable(R.drawable.baseline_error_24)
            )
            mConfirmPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mConfirmPasswordEditText)
            return false
        } else if (!password.equals(confirmPassword, false))
        {
            Toast.makeText(activity, R.string.password_do_not_match, Toast.LENGTH_LONG)
                .show()
            mConfirmPasswordEditText.setError(
                getString(R.string.password_do_not_match),
                resources.getDrawable(R.drawable.baseline_error_24)
            )
            mConfirmPasswordEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mConfirmPasswordEditText)
            return false
        }

        return true
    }

    /**
     * Reads the fields again instead of reusing the values from validation. The two callbacks are
     * passed as method references, and MonoMaxAPI calls one of them with the outcome.
     */
    private fun sendRegister()
    {
        val telNo: String = mTelNoEditText.text.toString()
        val password: String = mPasswordEditText.text.toString()
        Timber.d("Registering with telno : $telNo")
        MonoMaxAPI.signUpWithTelNo(
            telNo,
            password,
            mAcceptedVersion,
            this::onRegisterWithTelNoSuccess,
            this::onRegisterWithTelNoFailed
        )
    }

    /**
     * Only a non-null ref lets the flow continue to verification. A null response and a response
     * with no ref both end in an error toast, and the user stays on this form.
     */
    private fun onRegisterWithTelNoSuccess(registerWithTelNoResponse: SignUpTelNoResponse?)
    {
        if (activity == null)
            return

        val ref: Int? = registerWithTelNoResponse?.ref
        Timber.d("register with telno successs with ref : $ref")
        if (ref != null)
        {
            pushVerifyTelNoFragment(ref)
        } else
        {
            Timber.d("ref is null")
            Toast.makeText(activity, "Error signup failed, ref is null", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Code 422 means the phone number is already registered, so the number field gets the error, a
     * shake and focus inside runOnUiThread. Any other code shows the raw code and message in a
     * toast. Both paths log the code and message.
     */
    private fun onRegisterWithTelNoFailed(responseCode: Int, message: String)
    {

        if (activity == null)
        {
            return
        }

        if (responseCode == 422)
        {
            activity?.runOnUiThread {
                mTelNoEditText.setError(
                    activity?.getString(R.string.tv_signup_with_telno_number_already_used),
                    activity?.resources?.getDrawable(R.drawable.baseline_error_24)
                )
                ViewUtil.shakeView(requireActivity(), mTelNoEditText)
                mTelNoEditText.requestFocus()

                Toast.makeText(
                    activity,
                    R.string.tv_signup_with_telno_number_already_used,
                    Toast.LENGTH_LONG
                ).show()
            }

        } else
        {
            Toast.makeText(
                activity,
                "Sign up failed with error Code : $responseCode , message : $message",
                Toast.LENGTH_LONG
            ).show()
        }

        Timber.d("Sign up failed with code : $responseCode , message : $message")
    }

    /**
     * The ref from the sign-up response is what the verification step receives; nothing happens if
     * the host is a different activity.
     */
    private fun pushVerifyTelNoFragment(ref: Int)
    {
        if (activity != null && activity is TVAuthActivity)
        {
            (activity as TVAuthActivity).pushVerifyTelnoFragment(ref)
        }
    }

    private fun showTermOfService()
    {
        // Uses the same host check as above, and TVAuthActivity pushes the terms screen.
        if (activity != null && activity is TVAuthActivity)
        {
            (activity as TVAuthActivity).pushTermOfServiceFragment()
        }
    }

    companion object
    {
        // Holds the simple class name, "TVSignUpWithTelNoFragment".
        val TAG: String = TVSignUpWithTelNoFragment::class.java.simpleName
    }
}
