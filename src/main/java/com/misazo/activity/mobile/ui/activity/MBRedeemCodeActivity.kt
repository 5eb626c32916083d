/*
 * Takes a redeem code from the user and sends it through MonoMaxAPI.redeemCode. Submission depends
 * on a terms checkbox. On success the form is replaced by a result panel showing the package name
 * and expiry. onCreate binds every view and sets up its listeners. Both the keyboard send action
 * and the submit button go through onSubmitButtonPressed, which validates the input before calling
 * redeemCode. The progress view is shown before the request and hidden in both callbacks.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.RedeemCodeResponse
import com.misazo.activity.util.LegalUtil
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.google.android.material.textfield.TextInputEditText

class MBRedeemCodeActivity : AppCompatActivity() {

    private lateinit var mToolbar: Toolbar

    private lateinit var mCodeEditText: TextInputEditText

    private lateinit var mCheckBox: AppCompatCheckBox

    private lateinit var mSubmitButton: Button

    private lateinit var mPolicyButton: Button

    private lateinit var mContactUsButton: Button

    private lateinit var mProgressView: LinearLayout

    private lateinit var mFormPanel: FrameLayout

    private lateinit var mResultPanel: FrameLayout

    private lateinit var mResultPackageNameTextView: TextView
    private lateinit var mResultPackageExpireTextView: TextView
    private lateinit var mResultStartUsageButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_redeem_code)
        mToolbar = findViewById(R.id.mb_redeem_code_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mCodeEditText = findViewById(R.id.mb_redeem_code_code_edit_text)
        mCodeEditText.imeOptions = EditorInfo.IME_ACTION_SEND
        // The listener ignores which editor action fired and always returns true to consume it, so
        // any action from the keyboard attempts a submit.
        mCodeEditText.setOnEditorActionListener { _, _, _ ->
            onSubmitButtonPressed()
            true
        }


        mCheckBox = findViewById(R.id.mb_redeem_code_check_box)
        // The lambda reads mSubmitButton only when the box changes, so it works even though that
        // field is bound further down. The button's starting enabled state and alpha come from the
        // layout, not from this listener.
        mCheckBox.setOnCheckedChangeListener { _, isChecked ->
            mSubmitButton.isEnabled = isChecked
            if (isChecked) {
                mSubmitButton.alpha = 1.0F
            } else {
                mSubmitButton.alpha = 0.5F
            }
        }

        mSubmitButton = findViewById(R.id.mb_redeem_code_submit_button)
        mSubmitButton.setOnClickListener {
            onSubmitButtonPressed()
        }


        mPolicyButton = findViewById(R.id.mb_redeem_code_policy_button)
        mPolicyButton.setOnClickListener {
            openPolicy()
        }

        mContactUsButton = findViewById(R.id.mb_redeem_code_contact_us_button)
        mContactUsButton.setOnClickListener {
            openContactUs()
        }

        mFormPanel = findViewById(R.id.mb_redeem_code_form_panel)
        mFormPanel.visibility = View.VISIBLE

        mResultPanel = findViewById(R.id.mb_redeem_code_result_panel)
        mResultPanel.visibility = View.GONE

        mProgressView = findViewById(R.id.progressView)

        mResultPackageNameTextView = findViewById(R.id.mb_redeem_code_result_package_name_text_view)
        mResultPackageExpireTextView = findViewById(R.id.mb_redeem_code_result_package_expire_text_view)
        mResultStartUsageButton = findViewById(R.id.mb_redeem_code_success_back_button)
        // The result panel's button leaves through the same back path as the toolbar, so it gets
        // the same exit animation.
        mResultStartUsageButton.setOnClickListener {
            onBackPressed()
        }




        ViewUtil.setBlurBGForActivity(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // The transition is set after super.onBackPressed has started finishing the activity, so
        // the custom animation applies to that exit.
        super.onBackPressed()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    private fun onSubmitButtonPressed() {
        if (validateInput()) {
            redeemCode()
        }
    }

    private fun showForm() {
        mFormPanel.visibility = View.VISIBLE
        mResultPanel.visibility = View.GONE
    }
    private fun showResult() {
        mFormPanel.visibility = View.GONE
        mResultPanel.visibility = View.VISIBLE
    }
    private fun showLoading() {
        mProgressView.visibility = View.VISIBLE
    }
    private fun hideLoading() {
        mProgressView.visibility = View.GONE
    }
    private fun validateInput(): Boolean {
        // isNullOrBlank also rejects input made only of whitespace, such as "   ", not just an
        // empty field.
        if (mCodeEditText.text.isNullOrBlank()) {
            ViewUtil.shakeView(this, mCodeEditText)
            mCodeEditText.error = this.getString(R.string.enter_redeem_code)
            return false
        }
        // The keyboard send action bypasses the disabled submit button, so this check is what
        // enforces accepting the terms on that path.
        if (!mCheckBox.isChecked) {
            Toast.makeText(this, R.string.mb_redeem_neeed_to_accept_term, Toast.LENGTH_SHORT).show()
            ViewUtil.shakeView(this, mCheckBox)
            return false
        }
        return true

    }


    private fun openContactUs() {
        LegalUtil.openContactUsFromActivity(this)
    }

    private fun openPolicy() {
        LegalUtil.openAgreementFromActivity(this)
    }

    private fun redeemCode() {
        showLoading()
        // The text is sent exactly as typed, with no trimming: " ABC " is sent with its spaces.
        // The results arrive through the two function references.
        MonoMaxAPI.redeemCode(this, mCodeEditText.text.toString(), ::onRedeemCodeSuccess, ::onRedeemCodeFailed)
    }

    private fun onRedeemCodeSuccess(response: RedeemCodeResponse) {
        hideLoading()
        showResult()
        ViewUtil.hideKeyboard(this, mCodeEditText)
        // If data or its packageElement is null, the result panel is still shown, but its text
        // views keep their layout content and only a toast reports the problem.
        val packageElement = response.data?.packageElement
        if (packageElement != null) {
            mResultPackageNameTextView.text = packageElement.name
            // The expiry shown is data.expires_at formatted by Utils.formatExpireDate, not a value
            // taken from the package element.
            mResultPackageExpireTextView.text = Utils.formatExpireDate(response.data.expires_at)
        } else {
            Toast.makeText(this, "Package is null", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRedeemCodeFailed(code: Int, message: String) {
        hideLoading()
        // Codes 400 and 406 are handled the same way. Each shows a toast, sets the message as the
        // code field's error and shakes the field, leaving the form up for another try. Any other
        // code only shows a toast with the code and message.
        when (code) {
            400 -> {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                // runOnUiThread runs the block at once if already on the main thread, and
                // otherwise posts it there.
                runOnUiThread {
                    mCodeEditText.error = message
                    ViewUtil.shakeView(this, mCodeEditText)
                }
            }
            406 -> {

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                runOnUiThread {
                    mCodeEditText.error = message
                    ViewUtil.shakeView(this, mCodeEditText)
                }
            }
            else -> {
                Toast.makeText(this, "Redeem code failed , code : $code , message : $message", Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        val TAG = MBRedeemCodeActivity::class.java.simpleName
    }

}
