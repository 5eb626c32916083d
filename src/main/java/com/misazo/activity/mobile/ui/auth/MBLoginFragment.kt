/*
 * Shows a login screen that signs the user in with typed credentials or through Facebook, saves
 * the returned tokens and restarts the app at MBSplashActivity. A credential login runs
 * onLoginButtonPressed, then clearErrors, then validateInput, then login, which calls
 * MonoMaxAPI.login with a success lambda and a failure lambda. A Facebook login runs through the
 * LoginButton callback, then a Graph "me" request for the user id, then MonoMaxAPI.loginFacebook,
 * which reports to onFacebookLoginSuccess or onFacebookLoginFailed. mCallbackManager is created in
 * onCreate and must be fed from onActivityResult, or the Facebook callback never fires. The
 * progress view and the register and forget-password screens are handled by the host only when it
 * is an MBAuthActivity.
 */
package com.misazo.activity.mobile.ui.auth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.AuthResponse
import com.misazo.activity.mobile.ui.activity.MBSplashActivity
import com.misazo.activity.mobile.ui.activity.MBSubProfileActivity
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import timber.log.Timber
import java.util.Arrays

class MBLoginFragment : Fragment() {
    val TAG = "MBLoginFragment"

    private lateinit var mLoginButton : Button
    private lateinit var mUsernameEditText : EditText
    private lateinit var mPasswordEditText : EditText
    private lateinit var mRegisterTextView : TextView
    private lateinit var mForgetPasswordTextView : TextView
    private lateinit var mFacebookButton : LoginButton
    /**
     * Created in onCreate, so it exists before onViewCreated registers the Facebook callback on
     * it, and it receives every activity result from onActivityResult.
     */
    private lateinit var mCallbackManager: CallbackManager
    private lateinit var mEyeButton : ImageButton
    /**
     * Starts false to match the masked input type. Only onEyeButtonPressed changes it, and it
     * always holds the state currently shown.
     */
    private var mIsPasswordVisible : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCallbackManager = CallbackManager.Factory.create()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mb_login, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the Facebook SDK so it can match the request code and call
        // onSuccess, onCancel or onError on the callback registered in onViewCreated.
        mCallbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the title is set again whenever this fragment becomes active.
        activity?.setTitle(context?.getString(R.string.login))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mLoginButton = view.findViewById(R.id.mb_login_button)
        mLoginButton.setOnClickListener { onLoginButtonPressed() }

        mUsernameEditText = view.findViewById(R.id.mb_login_username_edit_text)
        mUsernameEditText.imeOptions = EditorInfo.IME_ACTION_NEXT
        // Only the Next action is consumed (returns true); any other action returns false and
        // keeps its default handling.
        mUsernameEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // mPasswordEditText is assigned below, but this listener only runs on user input
                // after onViewCreated has finished, so the field is set by then.
                mPasswordEditText.requestFocus()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        mPasswordEditText = view.findViewById(R.id.mb_login_password_edit_text)
        mPasswordEditText.imeOptions = EditorInfo.IME_ACTION_GO
        // The Go key submits the form exactly like the login button.
        mPasswordEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onLoginButtonPressed()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        mRegisterTextView = view.findViewById(R.id.mb_login_register_text_view)
        mRegisterTextView.setOnClickListener { gotoRegister() }

        mForgetPasswordTextView = view.findViewById(R.id.mb_login_forget_password_text_view)
        mForgetPasswordTextView.setOnClickListener { gotoForgetPassword() }

        mFacebookButton = view.findViewById(R.id.mb_login_facebook_button)
        // Asks only for the email read permission. The access token from the result is then used
        // for the Graph request.
        mFacebookButton.setReadPermissions(Arrays.asList("email"))
        mFacebookButton.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Timber.d("facebook on success!!");
                // The callback runs once executeAsync completes, and the original loginResult
                // token is what gets sent to the backend.
                val request : GraphRequest = GraphRequest.newMeRequest(
                    loginResult.accessToken,
                    GraphRequest.GraphJSONObjectCallback { tObject, _ ->
                        try {
                            // A null response or a missing id gives an empty string, and the
                            // backend login still goes ahead with that empty id.
                            val id = tObject?.optString("id", "") ?: ""
                            // Success and failure are routed through method references to this
                            // fragment. Any exception thrown here, including from activity!!, is
                            // caught below and only logged, so no dialog appears.
                            MonoMaxAPI.loginFacebook(
                                activity!!,
                                loginResult.accessToken.token,
                                id,
                                this@MBLoginFragment::onFacebookLoginSuccess,
                                this@MBLoginFragment::onFacebookLoginFailed)
                        }catch (ex : Exception){
                            Timber.d("facebook login exception : $ex")
                        }
                    })

                val parameters = Bundle()
                // Five fields are requested, but only "id" is read in the callback above.
                parameters.putString("fields", "id,name,email,gender,picture")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Timber.d("Facebook cancel")
                // Cancelling shows a dialog whose OK button only dismisses it; no state is
                // changed.
                AlertDialog.Builder(activity!!)
                    .setIcon(R.drawable.icon_notification)
                    .setTitle(getString(R.string.login_failed))
                    .setMessage(getString(R.string.login_facebook_cancel_msg))
                    .setPositiveButton(getString(R.string.OK),
                        { dialogInterface: DialogInterface, i: Int -> dialogInterface.cancel() })
                    .show()
            }

            override fun onError(e: FacebookException) {
                Timber.d("on Error : ${e}")
                // An error produces both a long toast with the SDK message and the failure dialog
                // below.
                activity?.also {
                    it.runOnUiThread{
                        Toast.makeText(it, "Fb Login Error${e.localizedMessage}", Toast.LENGTH_LONG).show()
                    }
                }
                AlertDialog.Builder(activity!!)
                    .setIcon(R.drawable.icon_notification)
                    .setTitle(getString(R.string.login_failed))
                    .setMessage(getString(R.string.login_facebook_failed))
                    .setPositiveButton(getString(R.string.OK),
                        { dialogInterface: DialogInterface, i: Int -> dialogInterface.cancel() })
                    .show()
            }

        })

        mEyeButton = view.findViewById(R.id.mb_login_view_password_image_button)
        mEyeButton.setOnClickListener { onEyeButtonPressed() }
    }

    private fun clearErrors(){
        // Clears old messages so an error from an earlier attempt doesn't stay after the input is
        // corrected.
        mUsernameEditText.error = null
        mPasswordEditText.error = null
    }

    private fun onLoginButtonPressed(){
        clearErrors()
        if (validateInput()){
            login()
        }
    }

    /**
     * Returns false as soon as the first field is empty. If both are empty, only the username
     * field is shaken, marked and focused.
     */
    private fun validateInput() : Boolean {
        if (activity == null) {
            return false
        }
        // isEmpty, so a value of only spaces passes and is sent to the API.
        if (mUsernameEditText.text.isEmpty()) {
            ViewUtil.shakeView(requireActivity(), mUsernameEditText)
            mUsernameEditText.error = getString(R.string.tv_signup_with_email_please_enter_email_or_phone_or_username)
            mUsernameEditText.requestFocus()
            return false
        }

        if (mPasswordEditText.text.isEmpty()) {
            ViewUtil.shakeView(requireActivity(), mPasswordEditText)
            mPasswordEditText.error = getString(R.string.tv_signup_with_email_please_enter_password)
            mPasswordEditText.requestFocus()
            return false
        }

        return true
    }

    private fun login(){
        if (activity == null) {
            return
        }
        // Read before the request so the success lambda can use it to store tokens.
        val config = Config.getInstance(requireActivity())
        // Paired with hideProgressView in both lambdas, but those run it only while the fragment
        // is still attached.
        showProgressView()

        // Built before the request and used only for the scheduled-deletion dialog in the failure
        // lambda.
        val builder = AlertDialog.Builder(requireContext())
        MonoMaxAPI.login(
            requireContext(),
            mUsernameEditText.text.toString(),
            mPasswordEditText.text.toString(),
            { authResponse: AuthResponse? ->
                if (activity != null) {
                    // The lambda may run after the fragment detaches, so all its work is inside
                    // the activity check.
                    hideProgressView()
                    Toast.makeText(requireActivity(), R.string.login_success, Toast.LENGTH_SHORT).show()
                    Timber.d( "logged in ")
                    // If data is missing, both tokens are stored as null and expires_in as 0.
                    config.setNewAuthTokens(
                        authResponse?.data?.access_token,
                        authResponse?.data?.refresh_token,
                        authResponse?.data?.expires_in ?: 0
                    )
                    val intent = Intent(requireActivity(), MBSplashActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes the auth screens from the task, so Back
                    // cannot return to login.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // Set before startActivity so the static flag is already true when the splash
                    // screen starts.
                    MBSubProfileActivity.shouldSelectSubProfile = true
                    startActivity(intent)
                    activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                }
            },
            { code: Int, message: String, authResponse: AuthResponse? ->
                if (activity != null) {
                    hideProgressView()
                    // Only a 401 gets user feedback. Any other code is just logged below, and only
                    // the progress view is hidden.
                    if (code == 401) {
                        if (authResponse != null && authResponse.permanent_delete_at != null) {
                            // Joined with spaces as delete_account_login, then the formatted
                            // permanent_delete_at date, then thankyou.
                            val err_msg: String =
                                ((((getString(R.string.delete_account_login) +
                                        " ") + Utils.formatExpireDate(authResponse.permanent_delete_at!!)
                                    ).toString() + " ") + getString(
                                    R.string.thankyou
                                )).toString()

                                builder
                                    .setMessage(err_msg)
                                    .setPositiveButton(
                                        R.string.OK
                                    ) { _: DialogInterface?, _: Int -> }
                                val dialog: AlertDialog = builder.create()
                                dialog.show()
                            } else {
                                // The local val keeps one activity reference for this check and
                                // for runOnUiThread.
                                val activity = activity
                                if (activity != null) {
                                    activity.runOnUiThread {
                                        // For example, a message of "wrong password" gives the
                                        // login_failed text followed by ", wrong password".
                                        val error = getString(R.string.login_failed) + ", " + message
                                        ViewUtil.shakeView(
                                            requireActivity(),
                                            mPasswordEditText
                                        )
                                        mPasswordEditText.error = error
                                        mPasswordEditText.requestFocus()
                                    }
                                }
                            }
                        }
                        // Runs for every failure while attached, whatever the code.
                        Timber.d("Error login failed,code : $code, authResponse : $authResponse, message : $message" )

                }
            })
    }

    private fun onFacebookLoginSuccess(authResponse: AuthResponse?){
        // Also checks isDestroyed and isFinishing, because the API result can arrive while the
        // host is closing.
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing){
            val config = Config.getInstance(requireActivity())
            config.setNewAuthTokens(
                authResponse?.data?.access_token,
                authResponse?.data?.refresh_token,
                authResponse?.data?.expires_in ?: 0
            )
            val intent = Intent(requireActivity(), MBSplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            // Same steps as the password-login success path: store tokens, set the flag, clear the
            // task and fade into the splash screen.
            MBSubProfileActivity.shouldSelectSubProfile = true
            startActivity(intent)
            activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

    }


    private fun onFacebookLoginFailed(code: Int, message: String){
        if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing){
            val builder = AlertDialog.Builder(requireActivity())
            // For example, code 500 with message "x" gives the login_facebook_failed text followed
            // by " , code : 500,  message : x".
            val errorMessage = getString(R.string.login_facebook_failed) + " , code : $code,  message : $message"

            builder.setIcon(R.drawable.icon_notification)
                .setTitle(getString(R.string.login_failed))
                .setMessage(errorMessage)
                .setPositiveButton(getString(R.string.OK),
                    { dialogInterface: DialogInterface, i: Int -> dialogInterface.cancel() })
                .show()
        }
    }

    private fun gotoRegister(){
        activity?.also {
            // Does nothing if the host is not an MBAuthActivity.
            if (it is MBAuthActivity)
                it.showSignUpWithTelNoFragment()
        }
    }

    private fun gotoForgetPassword(){
        activity?.also {
            if (it is MBAuthActivity)
                it.pushForgetPasswordFragment()
        }
    }

    private fun onFacebookLoginButtonPressed(){
        Toast.makeText(requireActivity(), "Facebook login", Toast.LENGTH_SHORT).show()
    }

    private fun onEyeButtonPressed(){
        // When shown, the field is masked again with the ic_pass_view icon; otherwise it is
        // revealed with ic_pass_no_view. The flag flips afterwards so it records the new state.
        if (mIsPasswordVisible)  {
            mPasswordEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            mEyeButton.setImageDrawable(activity?.getDrawable(R.drawable.ic_pass_view))
        } else  {
            mPasswordEditText.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            mEyeButton.setImageDrawable(activity?.getDrawable(R.drawable.ic_pass_no_view))
        }
        mIsPasswordVisible = !mIsPasswordVisible
    }

    private fun showProgressView(){
        activity?.also {
            // Like hideProgressView below, this does nothing when the host is another activity
            // type.
            if (it is MBAuthActivity) {
                it.showLoadingProgress()
            }
        }
    }


    private fun hideProgressView(){
        activity?.also {
            if (it is MBAuthActivity){
                it.hideLoadingProgress()
            }
        }
    }
}
