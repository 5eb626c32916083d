/*
 * Starts a password reset by phone number. Submit clears any earlier field error. An empty number
 * is rejected by marking, focusing and shaking the field; otherwise the number is sent as a reset
 * request. A successful reply shows a notice and asks the host for the code-entry screen with the
 * returned reference. The switch link hands over to the email reset screen. Failures show a
 * specific message for status 422 and the server's message otherwise.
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
import com.misazo.activity.api.model.ForgetPasswordTelNoResponse
import com.misazo.activity.util.ViewUtil

import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 *
 */
class TvForgetPasswordTelnoFragment : Fragment() {

    val TAG = "TvForgetPasswordTelnoFragment"

    lateinit var mTelnoEditText: EditText
    lateinit var mSubmitButton : Button
    lateinit var mSwitchToEmailTextView : TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val view = inflater.inflate(R.layout.fragment_tv_forget_password_telno, container, false)

        setupView(view)

        return view
    }

    private fun setupView(view: View) {

        mTelnoEditText = view.findViewById(R.id.tv_forget_password_telno_edit_text)
        mSubmitButton = view.findViewById(R.id.tv_forget_password_telno_submit_button)
        mSwitchToEmailTextView = view.findViewById(R.id.tv_forget_password_telno_switch_to_email_button)

        ViewUtil.setFocusColorForView(mSubmitButton, activity!!, R.color.light_grey, R.color.primaryColor)
        ViewUtil.setFocusColorForTextView(mSwitchToEmailTextView, activity!!)

        mSubmitButton.setOnClickListener { onSubmitButtonPressed() }
        mSwitchToEmailTextView.setOnClickListener { onSwitchToEmailButtonPressed() }
    }

    /**
     * Runs before validation so an error from an earlier attempt does not stay on the field after
     * the user corrects it.
     */
    private fun clearErrors(){
        mTelnoEditText.setError(null)
    }

    private fun onSubmitButtonPressed(){
        clearErrors()

        if(validateInput()){
            sendForgetPasswordTelno()
        }
    }

    /**
     * Only emptiness is checked here. The number's format is left to the server, whose 422 reply
     * the failure handler reports as an invalid number.
     */
    private fun validateInput() : Boolean{
        if(mTelnoEditText.text.length == 0){
            mTelnoEditText.setError(getString(R.string.tv_forget_password_telno_please_input_telno))
            mTelnoEditText.requestFocus()
            ViewUtil.shakeView(activity!!, mTelnoEditText)
            return false
        }

        return true
    }

    private fun onSwitchToEmailButtonPressed(){
        (activity as TVAuthActivity).pushForgetPasswordEmailFragment(false)
    }

    private fun sendForgetPasswordTelno(){
        Timber.d("Sending forgetpassword by telno")

        MonoMaxAPI.requestPasswordResetByTelNo(mTelnoEditText.text.toString(),
            { response -> onSendForgetPasswordTelnoSuccess(response) },
            { code, message -> onSendForgetPasswordTelnoFailed(code, message) })
    }

    /**
     * Logs before the activity check so the reply is recorded even if the fragment has already
     * detached.
     */
    internal fun onSendForgetPasswordTelnoSuccess(response : ForgetPasswordTelNoResponse?){
        Timber.d("response : $response")

        if(activity == null){
            return
        }

        if(response == null){
            Toast.makeText(activity!!, R.string.tv_forget_password_telno_response_is_null, Toast.LENGTH_LONG).show()
            return
        }

        // The reply's ref is converted with toInt, with 0 used when it is null, and passed to the
        // host for the code-entry screen.
        Toast.makeText(activity!!, R.string.tv_forget_password_telno_otp_sent, Toast.LENGTH_LONG).show()
        (activity as TVAuthActivity).pushForgetPasswordTelnoVerifyOTPFragment(response.ref?.toInt() ?: 0)
    }

    internal fun onSendForgetPasswordTelnoFailed(code : Int, message : String?){
        if(activity == null){
            return
        }

        // Status 422 gets the localized invalid-number text. Any other code shows the raw message,
        // which is typed nullable.
        if(code == 422){
            Toast.makeText(activity!!, R.string.tv_forget_password_telno_invalid_telno, Toast.LENGTH_LONG).show()
        }else{
            Toast.makeText(activity!!, message, Toast.LENGTH_LONG).show()
        }
    }
}
