/*
 * Screen where the user enters the one-time code for a phone-number password reset and checks it
 * with the server. On success it saves new auth tokens and moves MBAuthActivity to the
 * set-new-password screen. A ref from newInstance is sent with each verification, and a resend
 * replaces it with the ref the server returns. Both network calls show a loading overlay first and
 * hide it in their callbacks. Those callbacks return early if the fragment has lost its activity
 * by the time the response arrives.
 */
package com.misazo.activity.mobile.ui.auth

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ResendForgetPasswordTelNoResponse
import com.misazo.activity.api.model.VerifyForgetPasswordTelNoResponse
import com.misazo.activity.util.ViewUtil

class MBForgetPasswordOTPVerifyFragment : Fragment() {
    companion object {
        val TAG = "MBForgetPasswordOTPVerifyFragment"
        const val kRef = "MBForgetPasswordRef"

        /**
         * The ref is kept in the arguments bundle, which the framework keeps when the fragment is
         * recreated, and onCreate reads it back.
         */
        fun newInstance(ref: Int) = MBForgetPasswordOTPVerifyFragment().also {
            it.arguments = Bundle().also {
                it.putInt(kRef, ref)
            }
        }
    }

    /**
     * Reference sent to the server with each verify or resend call; it is 0 when missing from the
     * arguments or from a resend response.
     */
    private var mRef = 0
    private lateinit var mInputEditText: EditText
    private lateinit var mResendOTPButton: View
    private lateinit var mSubmitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRef = arguments?.getInt(kRef, 0) ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mb_forget_password_otp_verify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mInputEditText = view.findViewById(R.id.mb_forget_otp_verify_input_edit_text)
        // Any editor action from the keyboard submits, and returning true consumes it so no
        // default handling follows.
        mInputEditText.setOnEditorActionListener { _, _, _ ->
            onSubmitButtonPressed()
            true
        }
        mResendOTPButton = view.findViewById(R.id.mb_forget_password_otp_resend_button)
        mResendOTPButton.setOnClickListener {
            resendOTP()
        }

        mSubmitButton = view.findViewById(R.id.mb_forget_password_otp_verify_submit_button)
        mSubmitButton.setOnClickListener {
            onSubmitButtonPressed()
        }
    }

    private fun resendOTP() {
        timber.log.Timber.d("resend OTP()")
        ViewUtil.showLoadingProgressViewForActivity(requireActivity())
        // The result arrives through one of two lambdas: success with the response, or failure
        // with a code and message.
        MonoMaxAPI.requestResendPasswordResetByTelNo(mRef, {
            onResendSuccess(it)
        }, { code, message ->
            onResendFailed(code, message)
        })
    }

    private fun onResendSuccess(resendForgetPasswordTelNoResponse: ResendForgetPasswordTelNoResponse) {
        timber.log.Timber.d("Resend otp success : $resendForgetPasswordTelNoResponse")
        // The callback may run after the fragment is detached, when requireActivity would throw.
        // In that case the UI work and the ref update below are both skipped.
        if (activity == null) return
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_sent, Toast.LENGTH_SHORT).show()
        resendForgetPasswordTelNoResponse.also {
            timber.log.Timber.d("old ref : $mRef , Setting new ref to ${it.ref}")
            // Later verifications must use the ref from the resend; a null ref becomes 0, so an
            // old ref of 42 turns into 0 if the response carries none.
            mRef = it.ref ?: 0
        }
    }

    private fun onResendFailed(code: Int, message: String?) {
        timber.log.Timber.d("Resend otp failed , code : $code , message : $message")
        if (activity == null) return
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        Toast.makeText(requireActivity(), R.string.otp_sent_failed, Toast.LENGTH_SHORT).show()
    }

    private fun onSubmitButtonPressed() {
        // An empty field makes validateInput return false, and no request is sent.
        if (validateInput()) submitOTP()
    }

    private fun validateInput(): Boolean {
        // Only emptiness is checked: any non-empty text, even a single digit, passes and is left
        // for the server to judge.
        if (mInputEditText.text.isNullOrEmpty()) {
            mInputEditText.error = getString(R.string.tv_forget_password_telno_enter_otp)
            ViewUtil.shakeView(requireActivity(), mInputEditText)
            mInputEditText.requestFocus()
            return false
        }
        return true
    }

    private fun submitOTP() {
        timber.log.Timber.d("Submit OTP()")
        ViewUtil.showLoadingProgressViewForActivity(requireActivity())
        // Sends the current ref, which a resend may have changed, together with the entered text
        // as typed and without trimming.
        MonoMaxAPI.verifyForgetPasswordByTelNo(
            mRef,
            mInputEditText.text.toString(),
            "",
            {
                onSubmitOTPSuccess(it)
            },
            { code, message ->
                onSubmitOTPFailed(code, message)
            })
    }

    private fun onSubmitOTPSuccess(verifyForgetPasswordTelNoResponse: VerifyForgetPasswordTelNoResponse) {
        if (activity == null) return
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        timber.log.Timber.d("submit otp success : $verifyForgetPasswordTelNoResponse")
        Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_verified, Toast.LENGTH_SHORT).show()
        // Tokens are stored in Config before navigating, so they are already there when the
        // new-password screen opens. The cast below requires the host to be MBAuthActivity. If
        // data is null the user stays on this screen and sees a toast.
        verifyForgetPasswordTelNoResponse.data?.also {
            Config.getInstance(requireActivity()).setNewAuthTokens(it.access_token, it.refresh_token, it.expires_in)
            (activity as MBAuthActivity).pushNewPasswordFragment()
        } ?: run {
            Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_data_not_found, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun onSubmitOTPFailed(code: Int, message: String?) {
        if (activity == null) return
        ViewUtil.hideLoadingProgressViewForActivity(requireActivity())
        "code : ${code} , message : ${message}".also {
            // The dialog shows the raw failure; for example, code 400 with no message reads "code
            // : 400 , message : null". The neutral button's empty handler only lets the dialog
            // dismiss.
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.tv_forget_password_telno_otp_invalid_otp)
                .setMessage(it)
                .setNeutralButton(R.string.dismiss) { _, _ -> }
                .create()
                .show()
        }
    }
}
