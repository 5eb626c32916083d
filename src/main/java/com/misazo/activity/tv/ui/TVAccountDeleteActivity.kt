/*
 * Runs the account-deletion flow on TV as a chain of dialogs. The agree checkbox turns the Next
 * button on and off. Next calls MonoMaxAPI.getCanDelete. Its first callback opens the password
 * prompt, and its second shows an informational dialog. The password prompt passes the typed text
 * to loadDeleteAccountRecent. That method either prompts again or calls getDeleteAccount. After a
 * successful deletion, it clears the login state and restarts at TVSplashActivity in a fresh task.
 */
package com.misazo.activity.tv.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.cache.DataCache
import com.misazo.ui.base.BaseFragmentActivity
import com.facebook.login.LoginManager
import timber.log.Timber

class TVAccountDeleteActivity : BaseFragmentActivity()
{
    /**
     * Its checked state is the only thing that enables mNextButton.
     */
    private lateinit var mCheckBox: CheckBox
    private lateinit var mNextButton: Button
    private lateinit var mCancelButton: Button
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_account_delete)

        initViews()
        // Next starts disabled, so the flow cannot begin until the user ticks the agreement box.
        disableAcceptButton()
    }

    private fun initViews()
    {
        mCheckBox = findViewById(R.id.tv_delete_account_agree_check_box)
        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
            {
                enableAcceptButton()
            }
            else
            {
                disableAcceptButton()
            }
        }

        mNextButton = findViewById(R.id.tv_delete_account_next_button)
        mNextButton.setOnClickListener {
            // Next does not delete anything directly. It first asks the server through
            // getCanDelete whether deletion may proceed.
            loadCanDeleteRecent();
        }

        mCancelButton = findViewById(R.id.tv_delete_account_cancel_button)
        mCancelButton.setOnClickListener{
            onBackPressed()
        }
    }

    private fun enableAcceptButton()
    {
        // The alpha change goes with setEnabled. The half-transparent look is the only visual sign
        // that Next cannot be pressed.
        mNextButton.setAlpha(1f)
        mNextButton.setEnabled(true);
    }

    private fun disableAcceptButton()
    {
        mNextButton.setAlpha(0.5f)
        mNextButton.setEnabled(false);
    }

    private fun loadCanDeleteRecent()
    {
        val emailEditText = EditText(this)
        emailEditText.setHint(R.string.current_password)
        emailEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT)
        emailEditText.setGravity(Gravity.CENTER)

        val builder = AlertDialog.Builder(this)
        // The first lambda continues to the password prompt. The second only shows the
        // delete_account_cancel message with an OK button that does nothing further.
        MonoMaxAPI.getCanDelete(this, {
            dialogDeleteAccountInputPassword()
        }, {
            builder.setMessage(R.string.delete_account_cancel).setTitle(R.string.delete_account).setPositiveButton(R.string.OK) { _, _ ->
            }

            // Create the AlertDialog object and show it
            builder.create().show()
        })
    }
    private fun loadDeleteAccountRecent(password: String?)
    {
        Timber.d("Loading Delete Account recent")
        val builder = AlertDialog.Builder(this)
        // A null or empty password never reaches the server. The else branch shows a notice, and
        // its OK button reopens the password prompt, so the user loops until they type something
        // or cancel.
        if (password != "" && password != null)
        {
            MonoMaxAPI.getDeleteAccount(this, password, {
                // setCancelable(false) forces the user to press OK, because the logout steps run
                // only in that button's handler.
                builder.setMessage(R.string.delete_account_success).setCancelable(false).setPositiveButton(R.string.OK) { _, _ ->

                    val context: Context = this
                    // The local session is cleared first. The Facebook logout is wrapped in try so
                    // a failure there does not stop the cache from being cleared or the splash
                    // screen from starting.
                    Config.getInstance(context).logOut()
                    try
                    {
                        LoginManager.getInstance().logOut()
                    }
                    catch (e: Exception)
                    {
                        Timber.d("exception while trying to logout")
                    }
                    DataCache.clearAll()
                    val intent = Intent(this, TVSplashActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack,
                    // so Back cannot return to screens that belonged to the deleted account.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this.startActivity(intent)
                }
                builder.create().show()
            }, {
                // Any failure from getDeleteAccount is reported as an invalid password. The user
                // has to press Next again to retry.
                builder.setMessage(R.string.invalid_password).setTitle(R.string.unable_delete).setPositiveButton(R.string.OK) { _, _ ->
                }

                // Create the AlertDialog object and show it
                builder.create().show()
            })
        }
        else
        {
            builder.setMessage(R.string.tv_signup_with_email_please_enter_password).setPositiveButton(R.string.OK) { _, _ ->
                dialogDeleteAccountInputPassword()
            }
            builder.create().show()
        }

    }

    /**
     * Builds a dialog with a centred password field. Delete reads the field's text at the moment
     * of the click and hands it to loadDeleteAccountRecent. Cancel only closes the dialog.
     */
    private fun dialogDeleteAccountInputPassword()
    {
        val emailEditText = EditText(this)
        emailEditText.setHint(R.string.current_password)
        emailEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD or EditorInfo.TYPE_CLASS_TEXT)
        emailEditText.setGravity(Gravity.CENTER)

        val builder = AlertDialog.Builder(this)

        builder.setMessage(R.string.delete_account_confirm_detail).setTitle(R.string.delete_account_confirm).setPositiveButton(R.string.Delete) { _, _ ->
            loadDeleteAccountRecent(emailEditText.getText().toString())
        }
                .setView(emailEditText)
                .setNegativeButton(R.string.Cancel) { _, _ ->

                }
        // Create the AlertDialog object and show it
        builder.create().show()
    }
}
