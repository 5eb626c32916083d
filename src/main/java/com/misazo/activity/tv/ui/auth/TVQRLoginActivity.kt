/*
 * Signs a TV in by QR code. It fetches a device token, shows a QR image of a login URL carrying
 * that token, and polls the server until the login finishes elsewhere. onResume starts the chain
 * with getDeviceToken, whose success draws the code and schedules the first poll. Each poll
 * failure except 403 schedules the next one through the shared Handler, while a 403 or an empty
 * reply starts over with a new token. A reply with auth data stores the tokens in Config and
 * restarts at the splash screen.
 */
package com.misazo.activity.tv.ui.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.DeviceTokenResponse
import com.misazo.activity.api.model.QRLoginPollingResponse
import com.misazo.activity.tv.ui.TVSplashActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import timber.log.Timber

class TVQRLoginActivity : Activity() {

    companion object {
        /**
         * Milliseconds between one poll's reply and the next request, so polls come about every
         * three seconds plus request time.
         */
        const val POLLING_INTERVAL = 3000L
        const val QR_LOGIN_URL = "https://www.streaming.example/account/devicelogin?token="

        /** The QR code of the content, 512 pixels square. */
        fun qrBitmap(content : String): Bitmap {
            val writer = QRCodeWriter()
            val bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512)

            // Width and height are read back from the matrix, so the bitmap matches what was
            // actually encoded.
            val width = bitMatrix.width
            val height = bitMatrix.height
            // RGB_565 has no alpha channel, which is enough for a black and white image.
            val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
            for (x in 0 until width) {
                for (y in 0 until height) {
                    bmp.setPixel(x, y, if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            return bmp
        }
    }

    // member variables
    private var mHandler : Handler? = null
    /**
     * Set from each successful token reply and read by every poll; it stays null until the first
     * token arrives.
     */
    private var mToken : String? = null
    /**
     * True from onStop until the next onResume; only the poll-failure path checks it.
     */
    private var mStopped = false

    // views
    private lateinit var mImageView : ImageView
    private lateinit var mProgressBar : ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_qr_login)

        mImageView = findViewById(R.id.tv_qr_image_view)
        mProgressBar = findViewById(R.id.tv_qr_progress_bar)
    }

    override fun onResume() {
        super.onResume()
        mStopped = false
        // A fresh token is requested on every resume, so coming back to the screen shows a new
        // code.
        getDeviceToken()
    }

    override fun onStop() {
        super.onStop()
        mStopped = true
        // Drops any poll still waiting, so no new request is sent while the screen is stopped.
        mHandler?.removeCallbacksAndMessages(null)
    }

    private fun showLoading() {
        mProgressBar.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressBar.visibility = View.GONE
    }

    private fun getDeviceToken() {
        Timber.d("Requesting Device token")

        showLoading()

        MonoMaxAPI.requestQRDeviceToken(
            this,
            this::onGetDeviceTokenSuccess,
            this::onGetDeviceTokenFailed
        )
    }

    internal fun onGetDeviceTokenFailed(code: Int, message: String)  {
        if (isFinishing) {
            return
        }
        hideLoading()

        Toast.makeText(this, "Get device token failed , code : ${code}", Toast.LENGTH_SHORT).show()
    }

    internal fun onGetDeviceTokenSuccess(deviceTokenResponse: DeviceTokenResponse?)  {
        if (isFinishing) {
            return
        }
        hideLoading()

        // Covers a null response, null data and a null or empty token. In each case no code is
        // drawn and polling never starts.
        if (deviceTokenResponse?.data?.token.isNullOrEmpty()) {
            Toast.makeText(this, "Get device token failed , token not found ", Toast.LENGTH_SHORT).show()
            return
        }

        mToken = deviceTokenResponse?.data?.token

        var qrImg = "${QR_LOGIN_URL}${mToken}"

        showQRImage(qrImg)

        startPollingForLogin()

    }

    private fun showQRImage(content : String) {
        mImageView.setImageBitmap(qrBitmap(content))
    }

    /**
     * Schedules exactly one poll. The failure path calls this again, and that is what makes the
     * loop repeat.
     */
    private fun startPollingForLogin() {
        if (mHandler == null) {
            mHandler = Handler()
        } else {
            // remove existing callbacks before reassign other new one
            mHandler?.removeCallbacksAndMessages(null)
        }

        mHandler?.postDelayed({sendLoginPolling()}, POLLING_INTERVAL)
    }

    private fun sendLoginPolling() {
        Timber.d("Send Login polling")
        MonoMaxAPI.loginWithQRPolling(
            this,
            mToken?: "",
            this::onLoginPollingSuccess,
            this::onLoginPollingFailed
        )
    }

    internal fun onLoginPollingSuccess(qrLoginPollingResponse: QRLoginPollingResponse?)  {
        if (isFinishing) {
            return
        }

        val authdata = qrLoginPollingResponse?.data

        Timber.d("login polling success , authdata  :${authdata}")
        // A reply without data is treated as a failed login, so the screen starts over with a new
        // token and code.
        if (authdata == null || qrLoginPollingResponse == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
            // request a new token and start over
            getDeviceToken()
            return
        }

        Config.getInstance(this).setNewAuthTokens(authdata.access_token, authdata.refresh_token, authdata.expires_in)
        redirectToSplash()
    }

    internal fun onLoginPollingFailed(code: Int, message: String)  {
        // A failure that arrives after onStop is ignored, so it cannot restart the loop that
        // onStop cancelled.
        if (isFinishing || mStopped) {
            return
        }

        Timber.d("Login polling failed , code : ${code}")

        when (code) {
            // A 403 drops the current token and starts over with a new QR code. Any other code
            // keeps the same token and polls again.
            403 -> {
                // token is invalid, need to request new one
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
                getDeviceToken()
            }
            else -> {
                Timber.d("post delay again!")
                startPollingForLogin()
            }
        }
    }

    private fun redirectToSplash() {
        val i = Intent(this, TVSplashActivity::class.java)
        // Together these flags clear the task, so pressing back from the splash screen does not
        // return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
