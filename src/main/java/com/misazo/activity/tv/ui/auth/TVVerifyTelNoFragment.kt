/*
 * Collects a phone verification code and exchanges it for tokens. The host passes a reference
 * through setRef, and both verify and resend send that reference to the API. Verify first checks
 * that the code is not empty. On success, the returned access token, refresh token and expiry are
 * stored in Config and persisted, and then the host returns to its splash screen. Each callback
 * returns early if the fragment is no longer attached.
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
import com.misazo.activity.api.model.RequestResendOTPResponse
import com.misazo.activity.api.model.VerifyTelNoResponse
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 *
 */
class TVVerifyTelNoFragment : Fragment() {

    /**
     * Identifies the pending verification. It stays 0 until setRef is called, and both verify and
     * resend send whatever value it holds at that moment.
     */
    private var mRef : Int = 0

    val TAG = "TVVerifyTelNoFragment"

    lateinit var mVerificationCodeEditText : EditText
    lateinit var mVerifyButton : Button
    lateinit var mResendButton : Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_verify_tel_no, container, false)

        setupView(view)

        return view
    }

    private fun setupView(view : View){

        mVerificationCodeEditText = view.findViewById(R.id.tv_verify_telno_code_edit_text)
        mVerifyButton = view.findViewById(R.id.tv_verify_telno_verify_button)
        mResendButton = view.findViewById(R.id.tv_verify_telno_resend_otp_button)

        ViewUtil.setFocusColorForView(mVerifyButton, activity!!, R.color.light_grey, R.color.primaryColor)
        ViewUtil.setFocusColorForView(mResendButton, activity!!, R.color.light_grey, R.color.primaryColor)

        mVerifyButton.setOnClickListener { onVerifyButtonPressed() }
        mResendButton.setOnClickListener { resendOTP() }
    }

    /**
     * Public so the host can hand over the reference after creating the fragment. It only stores
     * the value, so it can be called before or after the view exists.
     */
    fun setRef(ref : Int){
        Timber.d("setting ref to : $ref")
        mRef = ref
    }

    private fun onVerifyButtonPressed(){
        if(validateCodeInput()){
            verifyTelnoCode(mVerificationCodeEditText.text.toString())
        }else{
            Toast.makeText(activity, "Please enter verification code.", Toast.LENGTH_LONG).show()
        }
    }

    private fun validateCodeInput() : Boolean{
        // Only emptiness is checked, so any non-empty text, including spaces, passes.
        return !(mVerificationCodeEditText.text.length == 0)
    }

    private fun verifyTelnoCode(code : String){
        Timber.d("verifying telno with ref : $mRef")
        MonoMaxAPI.verifyTelNo(mRef, code,
            { response -> onVerifyTelnoSuccess(response) },
            { errorCode, message -> onVerifyTelnoFailed(errorCode, message) })
    }

    internal fun onVerifyTelnoSuccess(verifyTelNoResponse: VerifyTelNoResponse?){
        // Callbacks can arrive after the fragment has detached, so each handler stops when there
        // is no activity to show a toast or navigate with.
        if(activity == null){
            return
        }

        if(verifyTelNoResponse == null){
            Toast.makeText(activity, "Error resposne is null", Toast.LENGTH_LONG).show()
            return
        }

        val config = Config.getInstance(activity!!)
        // If data is null, both tokens are stored as null and the expiry as 0L through the elvis
        // fallback. savePersistence writes them before popToSplash is called.
        val data = verifyTelNoResponse.data
        config.setAccessToken(data?.access_token)
        config.setRefreshToken(data?.refresh_token)
        config.setTokenExpired(data?.expires_in ?: 0L)
        config.savePersistence()

        (activity as TVAuthActivity).popToSplash()
    }

    internal fun onVerifyTelnoFailed(code : Int, message : String?){
        if(activity == null){
            return
        }

        Timber.d("Verify telno failed , code : $code, message : $message")
        Toast.makeText(activity, "Verify telno failed , code : $code , message : $message", Toast.LENGTH_LONG).show()
    }

    private fun resendOTP(){
        MonoMaxAPI.resendOTP(mRef,
            { response -> onResendOTPSuccess(response) },
            { code, message -> onResendOTPFailed(code, message) })
    }

    internal fun onResendOTPSuccess(resendOTPResponse: RequestResendOTPResponse?){
        if(activity == null){
            return
        }

        Timber.d("on resend otp success : $resendOTPResponse")
        Toast.makeText(activity, "Resend OTP Success", Toast.LENGTH_LONG).show()
    }

    internal fun onResendOTPFailed(code : Int, message : String?){
        if(activity == null){
            return
        }

        Timber.d("on resend otp failed , code : $code , message : $message")
        Toast.makeText(activity, "Resend OTP failed , Code : $code , message : $message", Toast.LENGTH_LONG).show()
    }


}
