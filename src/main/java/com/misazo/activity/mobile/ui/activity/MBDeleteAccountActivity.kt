/*
 * Walks a signed-in user through deleting their account. A checkbox gates the Next button, and
 * Next first asks the server whether deletion is allowed. If it is, a dialog asks for the current
 * password and the delete request is sent; a blank entry loops back to that same dialog. On
 * success the local session, the Facebook login session and the data cache are cleared, and the
 * app restarts at the splash screen in a fresh task.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.cache.DataCache
import com.facebook.login.LoginManager
import timber.log.Timber

class MBDeleteAccountActivity: AppCompatActivity() {

    private lateinit var mToolbar: Toolbar
    private lateinit var mCheckBox: CheckBox
    private lateinit var mNextButton: Button
    private lateinit var mCancelButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_delete_account)

        initViews()
        // Next starts disabled until the checkbox is ticked; this call must come after initViews
        // because mNextButton is lateinit and is only assigned there.
        disableAcceptButton()
    }

    /**
     * Sends the toolbar up arrow through onBackPressed so both exits play the same animation;
     * returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set after super.onBackPressed so it applies to this activity's
        // finishing animation.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    //region Init Subs
    private fun initViews() {
        mToolbar = findViewById(R.id.mb_delete_account_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.title = getString(R.string.delete_account)

        mCheckBox = findViewById(R.id.mb_delete_account_agree_check_box)
        // Ticking enables Next and unticking dims and disables it again, so Next is usable only
        // while agreement is given.
        mCheckBox.setOnCheckedChangeListener { _, isCheck ->
            if (isCheck) enableAcceptButton() else disableAcceptButton()
        }

        mNextButton = findViewById(R.id.mb_delete_account_next_button)
        mNextButton.setOnClickListener { loadCanDeleteRecent() }

        mCancelButton = findViewById(R.id.mb_delete_account_cancel_button)
        mCancelButton.setOnClickListener { onBackPressed() }
    }

    private fun enableAcceptButton() {
        mNextButton.alpha = 1f
        mNextButton.isEnabled = true
    }

    private fun disableAcceptButton() {
        mNextButton.alpha = .5f
        mNextButton.isEnabled = false
    }
    //endregion

    private fun loadCanDeleteRecent() {
        val input = EditText(this)
        input.setHint(R.string.current_password)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        val activity = this
        val builder = AlertDialog.Builder(this)

        // Eligibility is checked on the server before any password is requested; success opens the
        // password dialog, while an error shows a message whose OK button only dismisses it.
        MonoMaxAPI.getCanDelete(this,
            onSuccess = {
                dialogDeleteAccountInputPassword()
            },
            onError = {
                builder.setMessage(R.string.delete_account_cancel)
                    ?.setTitle(R.string.delete_account)
                    ?.setPositiveButton(R.string.OK) { dialog, _ ->
                    }
                val dialog = builder?.create()
                dialog?.show()
            }
        )
    }

    private fun loadDeleteAccountRecent(password: String?) {
        Timber.d("Loading Delete Account recent")
        val activity = this
        val builder = AlertDialog.Builder(this)
        // A null or empty password never reaches the server: tapping Delete with a blank field
        // yields "", and this dialog's OK reopens the password prompt.
        if (password == "" || password == null) {
            builder.setMessage(R.string.tv_signup_with_email_please_enter_password)
                ?.setPositiveButton(R.string.OK) { dialog, _ ->
                    dialogDeleteAccountInputPassword()
                }
            val dialog = builder.create()
            dialog.show()
        } else {
            MonoMaxAPI.getDeleteAccount(this, password,
                onSuccess = {
                    builder.setMessage(R.string.delete_account_success)
                        ?.setPositiveButton(R.string.OK) { dialog, _ ->
                            Config.getInstance(activity).logOut()
                            try {
                                LoginManager.getInstance().logOut()
                            } catch (e: Exception) {
                                Timber.d("exception while trying to logout")
                            }
                            DataCache.clearAll()

                            val intent = Intent(activity, MBSplashActivity::class.java)
                            // NEW_TASK with CLEAR_TASK drops this activity and the whole back
                            // stack, so Back from the splash screen cannot return to screens of
                            // the deleted account.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            startActivity(intent)
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        }
                    val dialog = builder?.create()
                    dialog?.show()
                },
                onError = {
                    builder.setMessage(R.string.invalid_password)
                        ?.setTitle(R.string.unable_delete)
                        ?.setPositiveButton(R.string.OK) { dialog, _ ->
                        }
                    val dialog = builder?.create()
                    dialog?.show()
                }
            )
        }
    }

    private fun dialogDeleteAccountInputPassword() {
        val input = EditText(this)
        input.setHint(R.string.current_password)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        val activity = this
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.delete_account_confirm_detail)
            ?.setTitle(R.string.delete_account_confirm)
            ?.setPositiveButton(R.string.Delete) { dialog, _ ->
                val password = input.text.toString()
                loadDeleteAccountRecent(password)
            }
            ?.setView(input)
            ?.setNegativeButton(R.string.Cancel) { dialog, _ ->
                // User cancelled the dialog
            }
        val dialog = builder.create()
        dialog.show()
    }

}
