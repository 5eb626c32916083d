/*
 * Shows the sign-in wall for the TV app with register, QR login, login and 3BB login buttons. The
 * first three start TVAuthActivity with an enum ordinal that selects its mode. The 3BB button
 * restarts TVSplashActivity in a new task and passes the token stored in Config. The 3BB button
 * appears only while Config holds a non-empty token3BBSTB. That check runs in onCreate and again
 * in every onResume, which also decides which button gets default focus and the orange highlighted
 * styling. onActivityResult sends a consent result with RESULT_OK on to sign-up along with the
 * accepted version.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.tv.ui.auth.TVAuthActivity
import com.misazo.activity.tv.ui.auth.TVAuthActivityMode
import com.misazo.activity.util.ViewUtil
import com.misazo.ui.base.BaseFragmentActivity
import timber.log.Timber

class TVAuthWallActivity : BaseFragmentActivity()
{
    companion object
    {
        // Only a result that carries this request code and RESULT_OK is handled in
        // onActivityResult. Any other result is ignored.
        const val CONSENT_REQUEST_CODE = 1
    }

    /**
     * These fields are assigned in onCreate, and onResume reads them. This works because onCreate
     * always runs before onResume.
     */
    lateinit var registerButton: Button
    lateinit var loginQRButton: Button
    lateinit var loginButton: Button
    lateinit var login3BBButton: Button

    val TAG = "TVAuthWallActivity"
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_auth_wall)

        val context: Context = this

        // Set font
        val typeface: Typeface? = ResourcesCompat.getFont(context, R.font.notosans)

        registerButton = findViewById(R.id.tv_auth_wall_sign_up_button)
        registerButton.setTypeface(typeface)
        // Clearing the transformation method removes the Button's default all-caps transformation,
        // so labels appear exactly as written.
        registerButton.setTransformationMethod(null);
        registerButton.setOnClickListener {
            onRegisterButtonPressed();
        }
        ViewUtil.setStrokeRadiusForView(registerButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
        ViewUtil.setFocusColorAndRediusAndStrokeForView(registerButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)

        loginQRButton = findViewById(R.id.tv_auth_wall_login_qr_button)
        loginQRButton.setTypeface(typeface)
        loginQRButton.setTransformationMethod(null);
        loginQRButton.setOnClickListener {
            onLoginQRButtonPressed();
        }
        // Only the QR button gets the orange and white idle styling, which marks it as the
        // highlighted choice. When a 3BB token exists, that highlight moves to login3BBButton
        // below.
        ViewUtil.setStrokeRadiusForView(loginQRButton, this, 8f, R.color.orange_EB3606, R.color.white, 1)
        ViewUtil.setFocusColorAndRediusAndStrokeForView(loginQRButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)

        loginButton = findViewById(R.id.tv_auth_wall_login_button)
        loginButton.setTypeface(typeface)
        loginButton.setTransformationMethod(null);
        loginButton.setOnClickListener {
            onLoginButtonPressed();
        }
        ViewUtil.setStrokeRadiusForView(loginButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
        ViewUtil.setFocusColorAndRediusAndStrokeForView(loginButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)

        // 3bb auth button
        login3BBButton = findViewById(R.id.tv_auth_3bb_login_button)
        login3BBButton.setTypeface(typeface)
        login3BBButton.setTransformationMethod(null);
        login3BBButton.setOnClickListener {
            launch3BBSTBLogin();
        }
        ViewUtil.setStrokeRadiusForView(login3BBButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
        ViewUtil.setFocusColorAndRediusAndStrokeForView(loginButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)
        // Show or hide the 3BB button
        if (Config.getInstance(context).token3BBSTB?.isNotEmpty() == true)
        {
            login3BBButton.setVisibility(View.VISIBLE)
            // The 3BB button takes default focus. The QR button is restyled to the plain gray look
            // so only one button appears highlighted.
            login3BBButton.requestFocus()
            ViewUtil.setStrokeRadiusForView(loginQRButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
            ViewUtil.setStrokeRadiusForView(login3BBButton, this, 8f, R.color.orange_EB3606, R.color.white, 1);

            ViewUtil.setFocusColorAndRediusAndStrokeForView(login3BBButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)
        }
        else
        {
            login3BBButton.setVisibility(View.GONE)
        }
    }

    /**
     * On first launch onResume runs right after onCreate, so its styling and focus are what the
     * user finally sees. It repeats the token check so the wall reflects the current token each
     * time the activity comes back to the foreground.
     */
    override fun onResume()
    {
        super.onResume()

        // Show or hide the 3BB button
        if (Config.getInstance(this).token3BBSTB?.isNotEmpty() == true)
        {
            login3BBButton.setVisibility(View.VISIBLE)
            login3BBButton.requestFocus()
            ViewUtil.setStrokeRadiusForView(loginQRButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
            ViewUtil.setStrokeRadiusForView(login3BBButton, this, 8f, R.color.orange_EB3606, R.color.white, 1);

            ViewUtil.setFocusColorAndRediusAndStrokeForView(login3BBButton, this, R.color.clear, R.color.orange_EB3606, 8f, R.color.gray_6B6B6B, R.color.white, 3, 1)
        }
        else
        {
            Timber.d("Refreshing auth no 3bb")
            login3BBButton.setVisibility(View.GONE)
            // With no token, focus and the orange highlight go back to the QR button, and the
            // other two buttons are reset to the plain style.
            loginQRButton.requestFocus()
            ViewUtil.setStrokeRadiusForView(loginQRButton, this, 8f, R.color.orange_EB3606, R.color.white, 1)
            ViewUtil.setStrokeRadiusForView(loginButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
            ViewUtil.setStrokeRadiusForView(registerButton, this, 8f, R.color.clear, R.color.gray_6B6B6B, 3)
        }
    }

    private fun onRegisterButtonPressed()
    {
        Timber.d("on Register button pressed")
        val intent = Intent(this, TVAuthActivity::class.java)
        // The mode is sent as an enum ordinal, so TVAuthActivity must decode it with the same enum
        // order. Reordering TVAuthActivityMode would change which mode each button opens.
        intent.putExtra(TVAuthActivity.kAuthMode, TVAuthActivityMode.TVAuthActivityModeSignUp.ordinal)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CONSENT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            // A missing key gives 0. If data itself is null, acceptedVersion is null, and that
            // null is what gets forwarded.
            val acceptedVersion = data?.getIntExtra("kAcceptedVersion", 0)
            Timber.d("We got accepted version : " + acceptedVersion)
            val intent = Intent(this, TVAuthActivity::class.java)
            intent.putExtra(TVAuthActivity.kAuthMode, TVAuthActivityMode.TVAuthActivityModeSignUp.ordinal)
            intent.putExtra(TVAuthActivity.kAcceptedVersion, acceptedVersion)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    private fun onLoginButtonPressed()
    {
        Timber.d("on Login button pressed")
        val intent = Intent(this, TVAuthActivity::class.java)
        intent.putExtra(TVAuthActivity.kAuthMode, TVAuthActivityMode.TVAuthActivityModeLogin.ordinal)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun onLoginQRButtonPressed()
    {
        Timber.d("on Login QR Button pressed")
        val intent = Intent(this, TVAuthActivity::class.java)
        intent.putExtra(TVAuthActivity.kAuthMode, TVAuthActivityMode.TVAuthActivityModeQRLogin.ordinal)
        startActivity(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    private fun launch3BBSTBLogin()
    {
        val intent = Intent(this, TVSplashActivity::class.java)
        // The token is read again here through getInstanceRef instead of reusing the value checked
        // in onResume.
        intent.putExtra("token", Config.getInstanceRef().token3BBSTB)
        // Clearing the task removes the auth wall from the back stack, so Back cannot return to it
        // after the 3BB login starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)

    }
}
