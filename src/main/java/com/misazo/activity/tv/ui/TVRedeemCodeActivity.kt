/*
 * Runs a TV screen where the user types a redeem code, submits it to the server and then sees the
 * redeemed package. Submitting from the button or the keyboard goes through validateInput before
 * redeemCode shows the progress view and passes the code to the API with two callbacks. The
 * success callback swaps the form for the result panel and fills in the package name and expiry.
 * The failure callback hides progress and reports the error according to the status code.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.RedeemCodeResponse
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.base.BaseFragmentActivity

class TVRedeemCodeActivity : BaseFragmentActivity() {

    // UI
    private lateinit var mCodeEditText: EditText
    private lateinit var mSubmitButton: Button
    private lateinit var mContactUsButton: Button
    private lateinit var mFormPanel: FrameLayout

    private lateinit var mResultPanel: FrameLayout
    private lateinit var mProgressView: LinearLayout
    private lateinit var mResultPackageNameTextView: TextView
    private lateinit var mResultPackageExpireTextView: TextView
    private lateinit var mResultStartUsageButton: Button

    companion object {
        val TAG: String = TVRedeemCodeActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_redeem_code)

        // Find View

        // Form Panel
        mCodeEditText = findViewById(R.id.mb_redeem_code_code_edit_text)
        mCodeEditText.imeOptions = EditorInfo.IME_ACTION_SEND
        // Any editor action submits the code
        mCodeEditText.setOnEditorActionListener { _: TextView, _: Int, _: KeyEvent? ->
            onSubmitButtonPressed()
            true
        }
        mSubmitButton = findViewById(R.id.mb_redeem_code_submit_button)
        mSubmitButton.setOnClickListener { this.onSubmitButtonPressed() }
        mContactUsButton = findViewById(R.id.mb_redeem_code_contact_us_button)
        mContactUsButton.setOnClickListener {
            val faqURL = "https://www.streaming.example/faq?apps=y"
            openPolicy(faqURL)
        }
        mFormPanel = findViewById(R.id.mb_redeem_code_form_panel)
        mFormPanel.visibility = View.VISIBLE

        // Result Panel
        mResultPanel = findViewById(R.id.mb_redeem_code_result_panel)
        // The result panel starts hidden, and showResult is the only code here that reveals it.
        mResultPanel.visibility = View.GONE
        mProgressView = findViewById(R.id.progressView)
        mResultPackageNameTextView = findViewById(R.id.mb_redeem_code_result_package_name_text_view)
        mResultPackageExpireTextView =
            findViewById(R.id.mb_redeem_code_result_package_expire_text_view)
        mResultStartUsageButton = findViewById(R.id.mb_redeem_code_success_back_button)
        // Leaving the result screen goes through the onBackPressed override, so its exit animation
        // applies here too.
        mResultStartUsageButton.setOnClickListener { this.onBackPressed() }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // This follows super.onBackPressed so the custom animation replaces the default transition
        // of the finishing activity.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    private fun onSubmitButtonPressed() {
        if (validateInput()) {
            redeemCode()
        }
    }

    private fun showResult() {
        mFormPanel.visibility = View.GONE
        mResultPanel.visibility = View.VISIBLE
        // D-pad focus moves to the result button because the form that held focus has just been
        // hidden.
        mResultStartUsageButton.requestFocus()
    }

    private fun showLoading() {
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressView.visibility = View.GONE
    }

    private fun validateInput(): Boolean {
        // Blank covers empty and whitespace-only text, so input like three spaces is rejected and
        // never sent.
        if (mCodeEditText.text.isNullOrBlank()) {
            ViewUtil.shakeView(this, mCodeEditText)
            mCodeEditText.error = getString(R.string.enter_redeem_code)
            return false
        }
        return true
    }

    private fun openPolicy(url: String) {
        val i = Intent(this, TVWebViewActivity::class.java)
        i.putExtra("TVWebViewActivityKUrl", url)
        startActivity(i)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun redeemCode() {
        this.showLoading()
        // The text is sent exactly as typed, without trimming, because validation only checked
        // that it is not blank.
        val code = mCodeEditText.text.toString()

        MonoMaxAPI.redeemCode(
            this, code,
            this::onRedeemCodeSuccess,
            this::onRedeemCodeFailed)
    }

    /**
     * The panels are switched before the payload is checked, so the result panel appears even when
     * no package came back and only the toast reports it.
     */
    internal fun onRedeemCodeSuccess(response: RedeemCodeResponse) {
        this.hideLoading()
        this.showResult()
        ViewUtil.hideKeyboard(this, mCodeEditText)

        val packageElement = response.data?.packageElement
        if (packageElement != null) {
            mResultPackageNameTextView.text = packageElement.name
            // The !! can't throw here, because a non-null packageElement could only be read from a
            // non-null data.
            mResultPackageExpireTextView.text = Utils.formatExpireDate(response.data!!.expires_at)
        } else {
            Toast.makeText(this, "Package is null", Toast.LENGTH_SHORT).show()
        }


    }

    internal fun onRedeemCodeFailed(code: Int, message: String, errorData: ErrorData?) {
        this.hideLoading()

        // Both 400 and 406 show the server message in a toast, set it as the field error and shake
        // the field. Any other code only shows a toast with the code and message.
        when (code) {
            400 -> {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                // runOnUiThread makes the field error and shake run on the main thread, and runs
                // them at once if the call is already on it.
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
            else -> Toast.makeText(this, "Redeem code failed , code : $code , message : $message",
                Toast.LENGTH_SHORT)
                .show()
        }


    }
}
