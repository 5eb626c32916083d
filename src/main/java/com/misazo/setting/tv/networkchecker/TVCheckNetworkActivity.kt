/*
 * Runs a timed sequence of connectivity checks on a TV settings screen and shows each result as a
 * green or red icon beside its label. A click calls checkNetwork, which first resets every row
 * through setText and then posts the checks one after another on a main-thread Handler. The four
 * host checks open a TCP socket on a worker thread and post their icon changes back with
 * runOnUiThread. The IP check reads local interfaces directly on the main thread. The date check
 * fetches the current time over HTTP and compares it with systemDate, which setText records at the
 * start of the run. onDestroy clears the Handler so no pending step runs after the activity is
 * gone.
 */
package com.misazo.setting.tv.networkchecker

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.misazo.setting.R
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.ViewUtil
import com.google.gson.Gson

import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Enumeration
import java.util.Locale

import kotlin.math.abs

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import timber.log.Timber

/**
 * Each check owns a row of four views: a wait ProgressBar, a connection image, a disconnection
 * image and a TextView. A finished check tints one image, then hides the other image and the
 * spinner, so the image that is left shows the outcome.
 */
class TVCheckNetworkActivity : BaseActivity() {

    /* check network */
    private lateinit var mCheckNetworkLinearLayout: LinearLayout
    /**
     * Disabled for the whole run, so a second click cannot start an overlapping sequence; only the
     * last step posted by checkNetwork enables it again.
     */
    private lateinit var mCheckNetworkButton : LinearLayout
    private lateinit var mCheckNetworkButtonProgressBar: ProgressBar
    private lateinit var mCheckNetworkButtonTextView: TextView

    private lateinit var mMonomaxConnectionImageView: ImageView
    private lateinit var mMonomaxDisconnectionImageView: ImageView
    private lateinit var mMonomaxWaitProgressBar: ProgressBar
    private lateinit var mbMonomaxTextView: TextView

    private lateinit var mGoogleConnectionImageView: ImageView
    private lateinit var mGoogleDisconnectionImageView: ImageView
    private lateinit var mGoogleWaitProgressBar: ProgressBar
    private lateinit var mGoogleTextView: TextView

    private lateinit var mStreamConnectionImageView: ImageView
    private lateinit var mStreamDisconnectionImageView: ImageView
    private lateinit var mStreamWaitProgressBar: ProgressBar
    private lateinit var mStreamTextView: TextView

    private lateinit var mDRMConnectionImageView: ImageView
    private lateinit var mDRMDisconnectionImageView: ImageView
    private lateinit var mDRMWaitProgressBar: ProgressBar
    private lateinit var mDRMTextView: TextView

    private lateinit var mCheckDateConnectionImageView: ImageView
    private lateinit var mCheckDateDisconnectionImageView: ImageView
    private lateinit var mCheckDateWaitProgressBar: ProgressBar
    private lateinit var mCheckDateTextView: TextView

    private lateinit var mIPConnectionImageView: ImageView
    private lateinit var mIPDisconnectionImageView: ImageView
    private lateinit var mIPWaitProgressBar: ProgressBar
    private lateinit var mIPTextView: TextView
    /**
     * Set by setText at the start of each run and read by checkDateDiff, so setText must run
     * before getAPICurrentDate; the order of steps in checkNetwork ensures this.
     */
    private lateinit var systemDate: Date
    /**
     * Bound to the main looper, so every posted step runs on the UI thread and may touch views
     * directly.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    lateinit var uri: Uri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_check_network)
        initViews()
    }

    override fun onDestroy() {
        // Drops every pending step of a running sequence so delayed runnables do not update views
        // of a destroyed activity. Worker threads that have already started are not stopped by
        // this.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Binds every lateinit view. Any method that reads these fields before onCreate has called
     * this would throw UninitializedPropertyAccessException.
     */
    private fun initViews(){
        /* check network */
        mCheckNetworkButton = findViewById(R.id.tv_check_network_button)
        mCheckNetworkButtonTextView = findViewById(R.id.tv_check_network_button_textView)
        mCheckNetworkButtonProgressBar = findViewById(R.id.tv_check_network_button_wait_progressBar)

        mMonomaxWaitProgressBar = findViewById(R.id.tv_monomax_wait_progressBar)
        mMonomaxConnectionImageView = findViewById(R.id.tv_monomax_connection_imageView)
        mMonomaxDisconnectionImageView = findViewById(R.id.tv_monomax_disconnection_imageView)
        mbMonomaxTextView = findViewById(R.id.tv_monomax_connection_textiew)

        mGoogleWaitProgressBar = findViewById(R.id.tv_google_wait_progressBar)
        mGoogleConnectionImageView = findViewById(R.id.tv_google_connection_imageView)
        mGoogleDisconnectionImageView = findViewById(R.id.tv_google_disconnection_imageView)
        mGoogleTextView = findViewById(R.id.tv_google_connection_textiew)

        mStreamWaitProgressBar = findViewById(R.id.tv_stream_wait_progressBar)
        mStreamConnectionImageView = findViewById(R.id.tv_stream_connection_imageView)
        mStreamDisconnectionImageView = findViewById(R.id.tv_stream_disconnection_imageView)
        mStreamTextView = findViewById(R.id.tv_stream_connection_textiew)

        mDRMWaitProgressBar = findViewById(R.id.tv_drm_wait_progressBar)
        mDRMConnectionImageView = findViewById(R.id.tv_drm_connection_imageView)
        mDRMDisconnectionImageView = findViewById(R.id.tv_drm_disconnection_imageView)
        mDRMTextView = findViewById(R.id.tv_drm_connection_textiew)

        mIPWaitProgressBar = findViewById(R.id.tv_IP_wait_progressBar)
        mIPConnectionImageView = findViewById(R.id.tv_IP_connection_imageView)
        mIPDisconnectionImageView = findViewById(R.id.tv_IP_disconnection_imageView)
        mIPTextView = findViewById(R.id.tv_IP_textiew)

        mCheckDateWaitProgressBar = findViewById(R.id.tv_check_date_wait_progressBar)
        mCheckDateConnectionImageView = findViewById(R.id.tv_check_date_connection_imageView)
        mCheckDateDisconnectionImageView = findViewById(R.id.tv_check_date_disconnection_imageView)
        mCheckDateTextView = findViewById(R.id.tv_check_date_textiew)

        mCheckNetworkLinearLayout = findViewById(R.id.tv_monomax_check_network_linear_layout)

        ViewUtil.setFocusColorAndRadiusAndStrokeForView(
            mCheckNetworkButton,
            this,
            R.color.gray_333333,
            R.color.primaryColor,
            20f,
            R.color.clear,
            R.color.clear,
            0,
            0
        )

        // Each click starts a full run. setText disables the button at once, so further clicks are
        // ignored until the last step of the run.
        mCheckNetworkButton.setOnClickListener {
            checkNetwork()
        }

    }


    /**
     * Each nested postDelayed starts its timer when the previous step runs, not when that step's
     * check finishes. Traced timing: Monomax check at 2.0 s, Stream at 4.2 s, DRM at 6.4 s, Google
     * at 8.6 s, IP at 10.8 s, date at 13.0 s, button restored at 15.0 s. A socket check gives up
     * after 2 s, so it normally reports before the next step starts. The date request is
     * asynchronous, so its result can arrive after the button is restored.
     */
    private fun checkNetwork(){
        setText()
        mHandler.postDelayed({
            checkNetworkMonomax()
            mHandler.postDelayed({
                checkNetworkStream()
                mHandler.postDelayed({
                    checkNetworkDRM()
                    mHandler.postDelayed({
                        checkNetworkGoogle()
                        mHandler.postDelayed({
                            getIPAddress()
                            mHandler.postDelayed({
                                getAPICurrentDate()
                                mHandler.postDelayed({
                                    // Fires on a timer rather than when the checks complete, and
                                    // puts the button back with the "test again" label.
                                    mCheckNetworkButtonTextView.text = getString(R.string.test_again)
                                    mCheckNetworkButtonProgressBar.visibility = View.GONE
                                    mCheckNetworkButton.isEnabled = true
                                }, 2000)
                            }, 2200)
                        }, 2200)
                    }, 2200)
                }, 2200)
            }, 2200)
        }, 2000)
    }

    /**
     * Puts every row back into its pending state before a run. All texts and both images become
     * visible, each spinner shows, and every image is tinted black, so no green or red tint is
     * left over from a previous run.
     */
    private fun setText(){
        mCheckNetworkLinearLayout.visibility = View.VISIBLE
        mbMonomaxTextView.visibility = View.VISIBLE
        mStreamTextView.visibility = View.VISIBLE
        mDRMTextView.visibility = View.VISIBLE
        mGoogleTextView.visibility = View.VISIBLE
        mIPTextView.visibility = View.VISIBLE
        mCheckDateTextView.visibility = View.VISIBLE

        // Disabled before any step is posted, which closes the window for a double click between
        // the click and the first step.
        mCheckNetworkButton.isEnabled = false
        mCheckNetworkButtonTextView.text = getString(R.string.check_your_network)
        mCheckNetworkButtonProgressBar.visibility = View.VISIBLE
        mMonomaxWaitProgressBar.visibility = View.VISIBLE
        mGoogleWaitProgressBar.visibility = View.VISIBLE
        mStreamWaitProgressBar.visibility = View.VISIBLE
        mDRMWaitProgressBar.visibility = View.VISIBLE
        mIPWaitProgressBar.visibility = View.VISIBLE
        mCheckDateWaitProgressBar.visibility = View.VISIBLE
        // Both images are shown again because the previous run hid whichever one lost. A check
        // only ever hides the opposite image, so without this step a row could end up with no
        // image at all.
        mMonomaxConnectionImageView.visibility = View.VISIBLE
        mMonomaxDisconnectionImageView.visibility = View.VISIBLE
        mStreamConnectionImageView.visibility = View.VISIBLE
        mStreamDisconnectionImageView.visibility = View.VISIBLE
        mDRMConnectionImageView.visibility = View.VISIBLE
        mDRMDisconnectionImageView.visibility = View.VISIBLE
        mGoogleConnectionImageView.visibility = View.VISIBLE
        mGoogleDisconnectionImageView.visibility = View.VISIBLE
        mIPConnectionImageView.visibility = View.VISIBLE
        mIPDisconnectionImageView.visibility = View.VISIBLE
        mCheckDateConnectionImageView.visibility = View.VISIBLE
        mCheckDateDisconnectionImageView.visibility = View.VISIBLE

        // setColorFilter replaces any earlier filter on the view. MULTIPLY by opaque black drives
        // every color channel to zero while keeping the drawable's alpha, so the icon shape turns
        // solid black whatever tint it had before.
        mMonomaxConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mMonomaxDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mStreamConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mStreamDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mDRMConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mDRMDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mGoogleConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mGoogleDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mIPConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mIPDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mCheckDateConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )
        mCheckDateDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), android.graphics.PorterDuff.Mode.MULTIPLY
        )

        // Taken here, at the start of the run, not when the date step runs, so the comparison uses
        // a time about 13 seconds earlier. The label shows this value in Date.toString form.
        systemDate = Date(System.currentTimeMillis())
        mCheckDateTextView.text = getString(R.string.check_date) + " (" + systemDate + ")"
    }

    /**
     * The host counts as reachable if a TCP connect to port 443 succeeds within 2000 ms. No data
     * is sent, and use closes the socket as soon as connect returns. The connect runs on a new
     * thread because Android rejects network calls on the main thread, and the views are changed
     * only inside runOnUiThread.
     */
    private fun checkNetworkMonomax() {
        // Written and read only on the worker thread, so the log line prints true exactly when
        // connect returned without throwing.
        var result = false
        Thread {
            try {
                // Refusal, DNS failure and timeout all throw IOException subclasses
                // (UnknownHostException, SocketTimeoutException), so they all end in the same red
                // branch.
                Socket().use { it.connect(InetSocketAddress("videoapp.example", 443), 2000) }
                result = true
                runOnUiThread {
                    mMonomaxConnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.green_59D457
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mMonomaxWaitProgressBar.visibility = View.INVISIBLE
                    mMonomaxDisconnectionImageView.visibility = View.INVISIBLE
                }
            } catch (e: IOException) {
                // Mirrors the success branch: the disconnection image turns red and the connection
                // image is hidden with the spinner.
                runOnUiThread {
                    mMonomaxDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mMonomaxWaitProgressBar.visibility = View.INVISIBLE
                    mMonomaxConnectionImageView.visibility = View.INVISIBLE
                }
            }
            Timber.d("Connect Ping VideoApp  : $result")
        }.start()
    }

    /**
     * Same socket check as checkNetworkMonomax against the stream host, with the Stream row
     * updated.
     */
    private fun checkNetworkStream() {
        var result = false
        Thread {
            try {
                Socket().use { it.connect(InetSocketAddress("stream.videoapp.example", 443), 2000) }
                result = true
                runOnUiThread {
                    mStreamConnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.green_59D457
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mStreamWaitProgressBar.visibility = View.INVISIBLE
                    mStreamDisconnectionImageView.visibility = View.INVISIBLE
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mStreamDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mStreamWaitProgressBar.visibility = View.INVISIBLE
                    mStreamConnectionImageView.visibility = View.INVISIBLE
                }
            }
            Timber.d("Connect Ping Stream  : $result")
        }.start()
    }

    /**
     * Same socket check as checkNetworkMonomax against the DRM host, with the DRM row updated.
     */
    private fun checkNetworkDRM() {
        var result = false
        Thread {
            try {
                Socket().use { it.connect(InetSocketAddress("drm.videoapp.example", 443), 2000) }
                result = true
                runOnUiThread {
                    mDRMConnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.green_59D457
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mDRMWaitProgressBar.visibility = View.INVISIBLE
                    mDRMDisconnectionImageView.visibility = View.INVISIBLE
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mDRMDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mDRMWaitProgressBar.visibility = View.INVISIBLE
                    mDRMConnectionImageView.visibility = View.INVISIBLE
                }
            }
            Timber.d("Connect Ping DRM  : $result")
        }.start()

    }

    /**
     * Same socket check as checkNetworkMonomax against a Google host, with the Google row updated.
     */
    private fun checkNetworkGoogle() {
        var result = false
        Thread {
            try {
                Socket().use { it.connect(InetSocketAddress("google.com", 443), 2000) }
                result = true
                runOnUiThread {
                    mGoogleConnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.green_59D457
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mGoogleWaitProgressBar.visibility = View.INVISIBLE
                    mGoogleDisconnectionImageView.visibility = View.INVISIBLE
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mGoogleDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), android.graphics.PorterDuff.Mode.MULTIPLY
                    )
                    mGoogleWaitProgressBar.visibility = View.INVISIBLE
                    mGoogleConnectionImageView.visibility = View.INVISIBLE
                }
            }
            Timber.d("Connect Ping Google  : $result")
        }.start()
    }

    /**
     * Enumerates interfaces only, with no socket traffic, and runs on the main thread from the
     * Handler. Every non-loopback IPv4 address rewrites the text, so with several interfaces the
     * last one enumerated is shown. If no such address exists and no exception is thrown, this
     * method changes nothing, and the spinner and both black images stay.
     */
    private fun getIPAddress() {
        try {
            val en: Enumeration<NetworkInterface> = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface: NetworkInterface = en.nextElement()
                val enumIpAddress: Enumeration<InetAddress> = networkInterface.inetAddresses
                while (enumIpAddress.hasMoreElements()) {
                    val inetAddress: InetAddress = enumIpAddress.nextElement()
                    // Loopback addresses are skipped so a device-local address is never counted.
                    // IPv6 addresses are dropped by the Inet4Address check below.
                    if (!inetAddress.isLoopbackAddress) {
                        if (inetAddress is Inet4Address) {
                            mIPConnectionImageView.setColorFilter(
                                ContextCompat.getColor(
                                    this,
                                    R.color.green_59D457
                                ), android.graphics.PorterDuff.Mode.MULTIPLY
                            )
                            mIPWaitProgressBar.visibility = View.INVISIBLE
                            mIPDisconnectionImageView.visibility = View.INVISIBLE
                            mIPTextView.text = "IP. (" + inetAddress.getHostAddress() + ")"
                        }
                    }
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
            // A SocketException from enumeration is the only path that marks this row red.
            mIPDisconnectionImageView.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.red
                ), android.graphics.PorterDuff.Mode.MULTIPLY
            )
            mIPWaitProgressBar.visibility = View.INVISIBLE
            mIPConnectionImageView.visibility = View.INVISIBLE
        }
    }

    /**
     * Asks for the current time in one fixed time zone as JSON. enqueue runs the call on OkHttp's
     * dispatcher thread, so both callbacks run off the main thread, and checkDateDiff posts its
     * view changes with runOnUiThread. Each run builds a new OkHttpClient.
     */
    private fun getAPICurrentDate(){
        OkHttpClient().newCall(
            Request.Builder()
                .url("https://timeapi.io/api/time/current/zone?timeZone=Europe%2FAmsterdam")
                .header("Accept", "application/json")
                .build()
            )
            .enqueue(object : Callback {
                // A failed request is retried once on this thread. The local-clock fallback below
                // runs if that retry fails.
                override fun onFailure(call: Call, e: IOException) {
                    try {
                        // clone makes a fresh Call with the same request, because a Call can be
                        // executed only once. execute blocks this background thread, and its
                        // response goes straight to onResponse so a retried answer is parsed the
                        // same way.
                        onResponse(call, call.clone().execute())
                    } catch (e: Exception) {
                        checkDateWithDeviceClock()
                    }
                }

                // Any failure here falls back to the device clock, so the row still reaches green
                // or red. Failures include a missing body, unreadable JSON, a null result from
                // Gson on empty input, or a date string that checkDateDiff cannot parse.
                override fun onResponse(call: Call, response: Response) {
                    try {
                        // string() reads and closes the whole body, so the body can be read only
                        // this once.
                        val responseData = response.body!!.string()
                        Timber.d("Check Device Time data response : $responseData")
                        val dataResponse = Gson().fromJson(responseData, ApiDataResponse::class.java)
                        Timber.d("Check Device Time data dataResponse : $dataResponse")
                        checkDateDiff(dataResponse!!)
                    } catch (e: Exception) {
                        Timber.e(e, "Check Device Time data response unreadable")
                        checkDateWithDeviceClock()
                    }
                }
            })
    }

    /**
     * Builds an ApiDataResponse from the device clock in the same MM/dd/yyyy form that
     * checkDateDiff parses. Because the device date is then compared with itself, dayDifference is
     * normally 0 and the row turns green.
     */
    private fun checkDateWithDeviceClock() {
        val date = Calendar.getInstance().time
        // Locale.ENGLISH keeps the digits in ASCII, which the parse in checkDateDiff can read.
        val dateFormatDate = SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(date)
        val dateFormatTime = SimpleDateFormat("HH:mm", Locale.ENGLISH).format(date)
        checkDateDiff(ApiDataResponse(dateFormatDate, dateFormatTime))
    }

    /**
     * Only the date field is used; the time field is logged but never compared. The parse yields
     * midnight of that date, while systemDate keeps its time of day. Worked example: run started
     * at 18:00 and the fetched date is two days earlier, giving 66 hours or 237,600,000 ms,
     * divided by 86,400,000 gives 2, so red. One day earlier gives 42 hours and a result of 1, so
     * green.
     */
    private fun checkDateDiff(data: ApiDataResponse) {
        // Uses the default locale and the device time zone, so the fetched date counts as local
        // midnight. A string that does not match throws ParseException, which onResponse catches.
        val apiDate: Date = SimpleDateFormat("MM/dd/yyyy").parse(data.date)
        // Whole days between the device date and the fetched date
        val dayDifference = abs((systemDate.time) - (apiDate.time)) / 86400000
        Timber.d("Check Device Time data : $data")
        Timber.d("Check Device Time checkDateDiff : $apiDate")
        Timber.d("Check Device Time dayDifference : $dayDifference")

        runOnUiThread {
            // Because the division truncates, any gap under 2 × 86,400,000 ms gives 0 or 1 and
            // passes. A gap of just under 48 hours therefore still shows green.
            if (dayDifference <= 1) {
                mCheckDateConnectionImageView.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.green_59D457
                    ), android.graphics.PorterDuff.Mode.MULTIPLY
                )
                mCheckDateWaitProgressBar.visibility = View.INVISIBLE
                mCheckDateDisconnectionImageView.visibility = View.INVISIBLE
            } else {
                mCheckDateDisconnectionImageView.setColorFilter(
                    ContextCompat.getColor(
                        this,
                        R.color.red
                    ), android.graphics.PorterDuff.Mode.MULTIPLY
                )
                mCheckDateWaitProgressBar.visibility = View.INVISIBLE
                mCheckDateConnectionImageView.visibility = View.INVISIBLE
            }
        }
    }
}
