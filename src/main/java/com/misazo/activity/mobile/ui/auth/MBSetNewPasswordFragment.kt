/*
 * Collects a new password twice, checks it, and sends it through MonoMaxAPI.changePassword. The
 * keyboard action on the first field moves focus to the second, and the action on the second acts
 * like the submit button. Every submit runs validateInput first, and only a passing result starts
 * the request behind a loading overlay. The success and failure callbacks check that the fragment
 * still has an activity. On success, a MBChangePasswordActivity host is finished and any other
 * host is sent back to login. On failure, the overlay is hidden and a dialog is shown.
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
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ChangePasswordResponse
import com.misazo.activity.mobile.ui.activity.MBChangePasswordActivity
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

/**
 * Fragment for typing in new password (and confirming the same) for password change.
 */
class MBSetNewPasswordFragment : Fragment() {

    private lateinit var mNewPasswordEditText: EditText
    private lateinit var mConfirmPasswordEditText: EditText
    private lateinit var mSubmitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mb_set_new_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mNewPasswordEditText = view.findViewById(R.id.mb_set_new_password_edit_text)
        mNewPasswordEditText.setOnEditorActionListener { v, actionId, event ->
            mConfirmPasswordEditText.requestFocus()
        }

        mConfirmPasswordEditText = view.findViewById(R.id.mb_set_new_password_confirm_edit_text)
        mConfirmPasswordEditText.setOnEditorActionListener { v, actionId, event ->
            onSubmitButtonPressed()
            // Returning true marks the editor action as consumed.
            true
        }

        mSubmitButton = view.findViewById(R.id.mb_set_new_password_submit_button)
        mSubmitButton.setOnClickListener {
            onSubmitButtonPressed()
        }
    }

    private fun onSubmitButtonPressed() {
        if (validateInput()) {
            changePassword()
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field is flagged per submit
     * unless the passwords differ. For example, "abc" against "abd" passes both emptiness checks.
     * It then marks both fields with the mismatch error and focuses the confirm field.
     */
    private fun validateInput() : Boolean {
        if (mNewPasswordEditText.text.isNullOrEmpty()) {
            mNewPasswordEditText.error = getString(R.string.enter_your_new_password)
            ViewUtil.shakeView(activity!!, mNewPasswordEditText)
            mNewPasswordEditText.requestFocus()
            return false
        }
        if (mConfirmPasswordEditText.text.isNullOrEmpty()) {
            mConfirmPasswordEditText.error = getString(R.string.confirm_your_new_password)
            ViewUtil.shakeView(activity!!, mConfirmPasswordEditText)
            mConfirmPasswordEditText.requestFocus()
            return false
        }
        if (mNewPasswordEditText.text.toString() != mConfirmPasswordEditText.text.toString()) {
            mNewPasswordEditText.error = getString(R.string.password_do_not_match)
            mConfirmPasswordEditText.error = getString(R.string.password_do_not_match)
            mConfirmPasswordEditText.requestFocus()
            ViewUtil.shakeView(activity!!, mNewPasswordEditText)
            ViewUtil.shakeView(activity!!, mConfirmPasswordEditText)
            return false
        }

        return true
    }

    private fun changePassword() {
        // Guards against a fragment that is detached from its activity, since every later call
        // needs the activity.
        if (activity == null) return
        ViewUtil.showLoadingProgressViewForActivity(activity!!)

        // Both the typed password and its confirmation are sent. By this point validateInput has
        // shown they are equal.
        MonoMaxAPI.changePassword(activity!!, mNewPasswordEditText.text.toString(),
                mConfirmPasswordEditText.text.toString(),
                { response -> onChangePasswordSuccess(response)}) { code, message ->
            onChangePasswordFailed(code, message)
        }
    }

    private fun onChangePasswordSuccess(response: ChangePasswordResponse) {
        if (activity == null) return

        Toast.makeText(activity!!, R.string.password_changed, Toast.LENGTH_SHORT).show()


        // Inside the dedicated change-password screen, finishing the activity ends the flow. In
        // any other host, the overlay is hidden and the login fragment is shown.
        if (activity is MBChangePasswordActivity) {
            activity?.finish()
        } else {
            Timber.d("Change password success : $response")
            ViewUtil.hideLoadingProgressViewForActivity(activity!!)
            // Any host that is neither MBChangePasswordActivity nor MBAuthActivity makes this cast
            // throw.
            val authActivity = activity as MBAuthActivity
            authActivity.showLoginFragment(true)
        }

    }

    private fun onChangePasswordFailed(code: Int, message: String?) {
        if (activity == null) return
        ViewUtil.hideLoadingProgressViewForActivity(activity!!)
        // Only code 422 is replaced by the localized invalid_password text. Any other code is
        // shown raw, for example "code : 500 ,message : null".
        val errorMsg = "code : $code ,message : $message"
        var displayMsg = errorMsg
        if (code == 422) {
            displayMsg = getString(R.string.invalid_password)
        }
        AlertDialog.Builder(activity!!)
                .setTitle(R.string.change_password_failed)
                .setMessage(displayMsg)
                .setNeutralButton(R.string.dismiss) { _, _,  ->

                }
                .create()
                .show()
    }

    companion object {

        val TAG: String = "MBSetNewPasswordFragment"

    }
}
