/*
 * Collects a new password twice on a TV screen, checks the two entries locally and sends them
 * through MonoMaxAPI.changePassword. The submit button drives the flow: clearErrors, then
 * validateInput, then sendSetNewPassword, whose reply lands in the success or the failure
 * callback. On success a toast is shown and the host activity is told to go back to the splash
 * screen.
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
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ChangePasswordResponse
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class TVNewPasswordFragment : Fragment() {

    val TAG = "TVNewPasswordFragment"

    // views
    lateinit var mPasswordEditText: EditText
    lateinit var mConfirmPasswordEditText : EditText
    lateinit var mSubmitButton : Button


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tv_new_password, container, false)
        setupView(view)
        return view
    }

    private fun setupView(view: View) {

        mPasswordEditText = view.findViewById(R.id.tv_new_password_password_edit_text)
        mConfirmPasswordEditText = view.findViewById(R.id.tv_new_password_confirm_password_edit_text)
        mSubmitButton = view.findViewById(R.id.tv_new_password_submit_button)


        ViewUtil.setFocusColorForView(
            mSubmitButton,
            activity!!,
            R.color.light_grey,
            R.color.primaryColor
        )

        mSubmitButton.setOnClickListener { onSubmitButtonPressed() }
    }

    private fun clearErrors() {
        mPasswordEditText.error = null
        mConfirmPasswordEditText.error = null
    }

    private fun onSubmitButtonPressed() {
        // Removes errors left by an earlier attempt so only the current failure is marked.
        clearErrors()

        if (!validateInput()) {
            return
        }

        sendSetNewPassword()


    }

    /**
     * The checks run in order and stop at the first failure, so at most one field is marked and
     * shaken. For example, "abc" and "abd" pass both emptiness checks, fail the match, and only
     * the confirm field is flagged.
     */
    private fun validateInput(): Boolean {

        if (mPasswordEditText.text.length == 0) {
            mPasswordEditText.error = getString(R.string.enter_your_new_password)
            ViewUtil.shakeView(activity!!, mPasswordEditText)
            return false
        }

        if (mConfirmPasswordEditText.text.length == 0) {
            mConfirmPasswordEditText.error = getString(R.string.confirm_your_new_password)
            ViewUtil.shakeView(activity!!, mConfirmPasswordEditText)
            return false
        }

        // The comparison is case-sensitive, so "Secret" and "secret" count as a mismatch.
        if (!mPasswordEditText.text.toString().equals(mConfirmPasswordEditText.text.toString(), ignoreCase = false)) {
            mConfirmPasswordEditText.error = getString(R.string.password_do_not_match)
            ViewUtil.shakeView(activity!!, mConfirmPasswordEditText)
            return false
        }

        return true

    }

    private fun sendSetNewPassword() {
        if (activity == null) {
            return
        }

        Timber.d("Setting new password ")

        // Both fields are sent, and after validateInput they hold the same text.
        MonoMaxAPI.changePassword(
            activity!!,
            mPasswordEditText.text.toString(),
            mConfirmPasswordEditText.text.toString(),
            this::onChangePasswordSuccess,
            this::onChangePasswordFailed
        )
    }



    internal fun onChangePasswordSuccess(response : ChangePasswordResponse?) {
        // The reply can arrive after the fragment is detached, when there is no activity to show a
        // toast on.
        if (activity == null) {
            return
        }

        // The cast needs the host to be a TVAuthActivity; any other host throws here.
        Toast.makeText(activity!!, R.string.tv_forget_password_telno_otp_password_reset_success, Toast.LENGTH_LONG).show()
        (activity as TVAuthActivity).popToSplash()

    }

    internal fun onChangePasswordFailed(code: Int, message : String) {
        // The log runs before the detach check, so the failure code is recorded even when no toast
        // can be shown.
        Timber.d("change password failed , code : ${code}, message : ${message}")
        if (activity == null) {
            return
        }
        Toast.makeText(activity!!, R.string.tv_forget_password_Telno_failed, Toast.LENGTH_LONG).show()
    }

}
