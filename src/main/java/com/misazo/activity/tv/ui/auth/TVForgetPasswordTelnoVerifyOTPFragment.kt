/*
 * A TV screen that takes the one-time code for a phone-number password reset and sends it, with a
 * reference number, to MonoMaxAPI for checking. Call setRef before the user submits, because mRef
 * stays 0 until then. Submit clears old errors, rejects an empty code and then starts the verify
 * call. On success the returned tokens are stored in Config and TVAuthActivity is asked to show
 * the new-password fragment. On failure the HTTP status decides which toast appears.
 */
package com.misazo.activity.tv.ui.auth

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
import com.misazo.activity.api.model.VerifyForgetPasswordTelNoResponse
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

class TVForgetPasswordTelnoVerifyOTPFragment : Fragment() {

    val TAG = "TVForgetPasswordTelnoVerifyOTPFragment"

    lateinit var mResendButton:Button
    lateinit var mSubmitButton:Button
    lateinit var mCodeEditText:EditText
    /**
     * Reference sent with the code in the verify request.
     */
    var mRef:Int = 0

    fun setRef(ref:Int){
        mRef = ref
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        var root = inflater.inflate(R.layout.fragment_tv_forget_password_telno_verify_otp, container, false)
        setupView(root)

        return root
    }

    private fun setupView(view:View){
        mCodeEditText = view.findViewById(R.id.tv_forget_password_telno_verify_otp_code_edit_text)

        mSubmitButton = view.findViewById(R.id.tv_forget_password_telno_verify_otp_submit_button)
        mResendButton = view.findViewById(R.id.tv_forget_password_telno_verify_otp_resend_button)

        ViewUtil.setFocusColorForView(mSubmitButton, requireActivity(), R.color.light_grey, R.color.primaryColor)
        ViewUtil.setFocusColorForView(mResendButton, requireActivity(), R.color.light_grey, R.color.primaryColor)

        mSubmitButton.setOnClickListener {
            onSubmitButtonPressed()
        }

        mResendButton.setOnClickListener {
            onResendButtonPressed()
        }
    }

    private fun clearErrors(){
        mCodeEditText.error = null
    }

    private fun onSubmitButtonPressed(){
        Timber.d("submit button pressed")
        // Removes the error left by the last attempt, so only the result of this check is shown.
        clearErrors()
        if(validateInput()){
            sendVerifyOTP()
        }
    }

    private fun onResendButtonPressed(){
        Timber.d("resend button pressed")
    }

    private fun validateInput():Boolean{
        // Only an empty field is rejected here. Length and format of the code are left for the
        // server to judge.
        if(mCodeEditText.text.length == 0){
            mCodeEditText.error = getString(R.string.tv_forget_password_telno_enter_otp)
            mCodeEditText.requestFocus()
            ViewUtil.shakeView(requireActivity(), mCodeEditText)
            return false
        }
        return true
    }

    private fun sendVerifyOTP(){
        Timber.d("sending verify OTP")
        // The two lambdas handle success and failure. Both handlers return early when the fragment
        // has no activity, so a reply that arrives after the fragment is detached does nothing.
        MonoMaxAPI.verifyForgetPasswordByTelNo(
            mRef,
            mCodeEditText.text.toString(),
            "",
            { response -> onVerifyForgetPasswordByTelnoSuccess(response) },
            { code, message -> onVerifyForgetPasswordByTelnoFailed(code, message) }
        )
    }

    internal fun onVerifyForgetPasswordByTelnoSuccess(verifyForgetPasswordTelNoResponse: VerifyForgetPasswordTelNoResponse?){
        if(activity == null){
            return
        }

        Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_verified, Toast.LENGTH_LONG).show()

        Timber.d("verify otp success with response : $verifyForgetPasswordTelNoResponse")

        // Tokens are saved only when the response carries data, but the new-password fragment is
        // pushed either way. The cast below requires that the host activity is a TVAuthActivity.
        val data = verifyForgetPasswordTelNoResponse?.data
        data?.let {
            Config.getInstance(requireActivity()).setNewAuthTokens(it.access_token, it.refresh_token, it.expires_in)
        }
        (activity as TVAuthActivity).pushNewPasswordFragment()
    }

    internal fun onVerifyForgetPasswordByTelnoFailed(code:Int, message:String?){
        if(activity == null){
            return
        }
        // Status 400 and 422 show fixed string resources. Only 422 also marks the code field,
        // refocuses it and shakes it, and it does this on the UI thread. Any other code, such as
        // 500, shows the message from the server as it is.
        when(code){
            400 -> {
                Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_data_not_found, Toast.LENGTH_LONG).show()
            }
            422 -> {
                Toast.makeText(requireActivity(), R.string.tv_forget_password_telno_otp_invalid_otp, Toast.LENGTH_LONG).show()
                activity?.runOnUiThread {
                    mCodeEditText.error = getString(R.string.tv_forget_password_telno_otp_invalid_otp)
                    mCodeEditText.requestFocus()
                    ViewUtil.shakeView(requireActivity(), mCodeEditText)
                }
            }
            else -> {
                Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
            }
        }
    }

}
