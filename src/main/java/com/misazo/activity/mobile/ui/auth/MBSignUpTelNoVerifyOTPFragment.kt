/*
 * Lets a user type the one-time code sent to their phone during sign-up and checks it with the
 * server, using a reference number. If the check passes, it stores the returned tokens and sends
 * the auth activity back to its splash screen. The reference comes in through the arguments built
 * by newInstance and is read in onCreate. A successful resend can replace it, so later checks use
 * the newest value. The submit button and the keyboard Go action both pass through validateInput
 * before verifyOTP. Each API call shows a loading view, which the matching success or failure
 * callback hides once it confirms the fragment still has an activity.
 */
package com.misazo.activity.mobile.ui.auth

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.RequestResendOTPResponse
import com.misazo.activity.api.model.VerifyTelNoResponse
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class MBSignUpTelNoVerifyOTPFragment : Fragment() {

    /**
     * Sent with both the resend and verify calls; stays 0 when no argument was supplied.
     */
    private var mRef: Int = 0
    private lateinit var mEditText : EditText
    private lateinit var mSubmitButton: Button
    private lateinit var mResendButton: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing arguments bundle or missing key gives 0 instead of failing.
        mRef = arguments?.getInt(kRef, 0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mb_forget_password_otp_verify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mEditText = view.findViewById(R.id.mb_forget_otp_verify_input_edit_text)
        mEditText.imeOptions = EditorInfo.IME_ACTION_GO
        // Returning true consumes the action, so the Go key submits the same way as the button,
        // whatever the action id is.
        mEditText.setOnEditorActionListener { v, actionId, event ->
            onSubmitButtonPressed()
            true
        }

        mResendButton = view.findViewById(R.id.mb_forget_password_otp_resend_button)
        mResendButton.setOnClickListener { onResendButtonPressed() }

        mSubmitButton = view.findViewById(R.id.mb_forget_password_otp_verify_submit_button)
        mSubmitButton.setOnClickListener { onSubmitButtonPressed() }
    }

    private fun onResendButtonPressed() {
        Timber.d("On resend button pressed")
        MonoMaxAPI.resendOTP(mRef,
            { response: RequestResendOTPResponse? -> onResendSuccess(response) },
            { code: Int, message: String? -> onResendFailed(code, message) })
        // The loading view is shown after the request starts; activity!! throws if the fragment is
        // not attached at this point.
        ViewUtil.showLoadingProgressViewForActivity(activity!!)
    }

    internal fun onResendSuccess(response : RequestResendOTPResponse?) {
        Timber.d("resend success : $response")
        // The callback can arrive after the fragment has detached, so it returns before the !!
        // calls below could throw.
        if(activity == null)
            return
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        // Keeps the current reference when the response or its ref is null, so a ref of 5 stays 5
        // after a null response.
        mRef = response?.ref ?: mRef
    }

    internal fun onResendFailed(responseCode: Int, message: String?) {
        Timber.d("resend failed , code : $responseCode , message : $message")
        if(activity == null)
            return
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)

        // The raw status code and server message are shown as they are, without being mapped to a
        // localized message.
        val errorMsg = "code : $responseCode , message :$message"
        AlertDialog.Builder(activity!!)
            .setTitle(R.string.otp_sent_failed)
            .setMessage(errorMsg)
            .setNeutralButton(R.string.dismiss) { _, _ ->}
            .create()
            .show()
    }

    private fun onSubmitButtonPressed() {
        Timber.d("On Submit button pressed ")
        if(validateInput()) {
            verifyOTP()
        }
    }

    private fun validateInput() : Boolean {
        val activity = getActivity()
        // Refuses to submit when the host activity is gone or closing, because the error feedback
        // and the verify call both need it.
        if(activity == null || activity.isDestroyed || activity.isFinishing)
            return false

        // Only emptiness is checked, so any non-empty text of any length or characters is sent as
        // the code.
        if(mEditText.text.isNullOrEmpty()) {
            mEditText.error = getString(R.string.tv_forget_password_telno_enter_otp)
            ViewUtil.shakeView(activity, mEditText)
            mEditText.requestFocus()
            return false
        }

        return true
    }

    private fun verifyOTP() {
        ViewUtil.showLoadingProgressViewForActivity(activity!!)

        // The code is read only after the loading view is shown, and the current mRef is used,
        // including one updated by a resend.
        val otpCode = mEditText.text.toString()
        MonoMaxAPI.verifyTelNo(mRef, otpCode,
            { response: VerifyTelNoResponse? -> onVerifySuccess(response) },
            { code: Int, message: String? -> onVerifyFailed(code, message) })
    }


    internal fun onVerifySuccess(response: VerifyTelNoResponse?) {
        Timber.d("Verify success : $response")
        if(getActivity() == null)
            return
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        // Tokens are saved only when data is present; a successful call without data shows the
        // not-found dialog instead.
        if(response?.data != null) {
            val config = Config.getInstance(activity!!)
            // Tokens are stored before popToSplash is called on the host. The cast throws
            // ClassCastException if the host is not an MBAuthActivity.
            config.setNewAuthTokens(response.data?.access_token, response.data?.refresh_token, response.data?.expires_in)
            (activity!! as MBAuthActivity).popToSplash()
        } else {
            AlertDialog.Builder(activity!!)
                .setTitle(R.string.tv_forget_password_telno_otp_data_not_found)
                .setMessage(R.string.tv_forget_password_telno_otp_data_not_found)
                .setNeutralButton(R.string.dismiss) { _, _ -> }
                .create()
                .show()
        }
    }

    internal fun onVerifyFailed(responseCode: Int, message: String?) {
        if(getActivity() == null)
            return
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        val errorMsg :String = "code : $responseCode, message : $message"
        var returnableMsg : String = errorMsg

        // Status 422 replaces the raw code-and-message text with the localized invalid-code
        // string; any other code shows the raw text under the same title.
        if (responseCode == 422)
            returnableMsg = getString(R.string.tv_forget_password_telno_otp_invalid_otp)

        AlertDialog.Builder(activity!!)
            .setTitle(R.string.tv_forget_password_telno_otp_invalid_otp)
            .setMessage(returnableMsg)
            .setNeutralButton(R.string.dismiss) { _, _ -> }
            .create()
            .show()
    }


    companion object {
        val TAG = "MBSignUpTelNoVerifyOTPFragment"
        const val kRef = "kRef"

        /**
         * Puts the reference into the arguments under kRef, so onCreate can read it back,
         * including after the fragment is recreated.
         */
        fun newInstance(ref : Int) : MBSignUpTelNoVerifyOTPFragment {
            val fragment = MBSignUpTelNoVerifyOTPFragment()
            val arg = Bundle()
            arg.putInt(kRef, ref)

            fragment.arguments = arg
            return fragment
        }
    }
}
