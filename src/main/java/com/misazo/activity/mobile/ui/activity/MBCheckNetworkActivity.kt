/*
 * Tests whether four hosts can be reached by opening a plain TCP connection to each one, and shows
 * each outcome with icons. A button tap first resets every host row to a neutral "checking" state.
 * Two seconds later it starts one background thread per host. Each thread tries to connect with a
 * 2000 ms timeout and posts its result back to the UI thread, which leaves either the tinted
 * connection icon or the red disconnection icon visible and hides that row's spinner. The started
 * threads, each row's disconnection icon, the status text and the button all go to
 * ViewUtil.showNetworkCheckResult, and setText must run before the probes on every tap because it
 * is the only thing that restores the rows.
 */
package com.misazo.activity.mobile.ui.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress

class MBCheckNetworkActivity : AppCompatActivity() {
    lateinit var uri: Uri
    private lateinit var mToolbar: Toolbar
    private lateinit var mCheckNetworkButton: Button
    /**
     * Each probed host has a group of four views: a spinner shown while waiting, a connection
     * icon, a disconnection icon and a label. That host's probe thread decides which of the two
     * icons stays visible.
     */
    private lateinit var mMonomaxWaitProgressBar: ProgressBar
    private lateinit var mMonomaxConnectionImageView: ImageView
    private lateinit var mMonomaxDisconnectionImageView: ImageView
    private lateinit var mbMonomaxTextiew: TextView
    private lateinit var mGoogleWaitProgressBar: ProgressBar
    private lateinit var mGoogleConnectionImageView: ImageView
    private lateinit var mGoogleDisconnectionImageView: ImageView
    private lateinit var mGoogleTextiew: TextView
    private lateinit var mStreamWaitProgressBar: ProgressBar
    private lateinit var mStreamConnectionImageView: ImageView
    private lateinit var mStreamDisconnectionImageView: ImageView
    private lateinit var mStreamTextiew: TextView
    private lateinit var mDRMWaitProgressBar: ProgressBar
    private lateinit var mDRMConnectionImageView: ImageView
    private lateinit var mDRMDisconnectionImageView: ImageView
    private lateinit var mDRMTextiew: TextView
    private lateinit var mCheckNetworkTextiew: TextView
    private lateinit var mNetworkTextiew: TextView


    /**
     * The layout must be inflated before initViews looks up its views, or the lookups would find
     * nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_check_network)
        initViews()


    }

    /**
     * The toolbar's up arrow reuses the back path, so both ways out play the same transition.
     * Returning true reports the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * The animation pair is applied after super.onBackPressed starts finishing the activity, so it
     * replaces the default exit transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit);
    }


    /**
     * Binds every view once. All later methods assume these lateinit fields are set, so none of
     * them may run before onCreate has called this.
     */
    private fun initViews() {
        mToolbar = findViewById(R.id.mb_check_network_tool_bar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.title = getString(R.string.check_network)

        mCheckNetworkButton = findViewById(R.id.mb_check_network_button)

        mMonomaxWaitProgressBar = findViewById(R.id.mb_monomax_wait_progressBar)
        mMonomaxConnectionImageView = findViewById(R.id.mb_monomax_connection_imageView)
        mMonomaxDisconnectionImageView = findViewById(R.id.mb_monomax_disconnection_imageView)
        mbMonomaxTextiew = findViewById(R.id.mb_monomax_connection_textiew)

        mGoogleWaitProgressBar = findViewById(R.id.mb_google_wait_progressBar)
        mGoogleConnectionImageView = findViewById(R.id.mb_google_connection_imageView)
        mGoogleDisconnectionImageView = findViewById(R.id.mb_google_disconnection_imageView)
        mGoogleTextiew = findViewById(R.id.mb_google_connection_textiew)

        mStreamWaitProgressBar = findViewById(R.id.mb_stream_wait_progressBar)
        mStreamConnectionImageView = findViewById(R.id.mb_stream_connection_imageView)
        mStreamDisconnectionImageView = findViewById(R.id.mb_stream_disconnection_imageView)
        mStreamTextiew = findViewById(R.id.mb_stream_connection_textiew)

        mDRMWaitProgressBar = findViewById(R.id.mb_drm_wait_progressBar)
        mDRMConnectionImageView = findViewById(R.id.mb_drm_connection_imageView)
        mDRMDisconnectionImageView = findViewById(R.id.mb_drm_disconnection_imageView)
        mDRMTextiew = findViewById(R.id.mb_drm_connection_textiew)
        mCheckNetworkTextiew = findViewById(R.id.mb_check_network_textiew)
        mNetworkTextiew = findViewById(R.id.mb_network_textiew)

        // Each tap starts a whole new round of probes.
        mCheckNetworkButton.setOnClickListener {
            CheckNetwork()
        }


    }

    /**
     * Runs on the UI thread. setText resets the rows at once, and the no-argument Handler binds to
     * this thread's looper, so the delayed block also runs on the UI thread. The probes therefore
     * start 2000 ms after the tap, and each one can add up to its own 2000 ms connect timeout on
     * top of that.
     */
    private fun CheckNetwork() {
        setText()

        // Start the host probes after a short delay so the "checking" state is visible
        Handler().postDelayed({

            // Each check method returns its thread already started, so all four probes run in
            // parallel from here, in the order Monomax, Stream, DRM, Google. The second list names
            // the disconnection icons in the same order, so index i of both lists refers to the
            // same host; reordering one list without the other pairs threads with the wrong icons.
            ViewUtil.showNetworkCheckResult(this, listOf(checkNetworkMonomax(), checkNetworkStream(), checkNetworkDRM(), checkNetworkGoogle()),
                listOf(mMonomaxDisconnectionImageView, mStreamDisconnectionImageView, mDRMDisconnectionImageView, mGoogleDisconnectionImageView),
                mCheckNetworkTextiew, mCheckNetworkButton)



        }, 2000)

    }

    /**
     * Puts every row back to a neutral state. A previous run hid one icon per row and tinted the
     * other, so both icons are made visible again and tinted black with MULTIPLY. Spinners
     * reappear, the summary switches to the checking message, and the button is disabled so
     * another tap cannot start a second round while this one is pending.
     */
    private fun setText() {

        mbMonomaxTextiew.visibility = View.VISIBLE
        mStreamTextiew.visibility = View.VISIBLE
        mDRMTextiew.visibility = View.VISIBLE
        mGoogleTextiew.visibility = View.VISIBLE
        // The general network message stays hidden while the per-host labels are shown.
        mNetworkTextiew.visibility = View.INVISIBLE

        mCheckNetworkTextiew.text = getString(R.string.internet_checking)

        mCheckNetworkButton.isEnabled = false

        mMonomaxWaitProgressBar.visibility = View.VISIBLE
        mGoogleWaitProgressBar.visibility = View.VISIBLE
        mStreamWaitProgressBar.visibility = View.VISIBLE
        mDRMWaitProgressBar.visibility = View.VISIBLE
        Log.d("Connect Ping", "Connect Ping set text")
        mMonomaxConnectionImageView.visibility = View.VISIBLE
        mMonomaxDisconnectionImageView.visibility = View.VISIBLE
        mStreamConnectionImageView.visibility = View.VISIBLE
        mStreamDisconnectionImageView.visibility = View.VISIBLE
        mDRMConnectionImageView.visibility = View.VISIBLE
        mDRMDisconnectionImageView.visibility = View.VISIBLE
        mGoogleConnectionImageView.visibility = View.VISIBLE
        mGoogleDisconnectionImageView.visibility = View.VISIBLE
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


    }

    /**
     * Starts and returns a thread that probes one host. The captured check flag feeds only the log
     * line at the end; the result reaches the screen through the posted UI updates.
     */
    private fun checkNetworkMonomax(): Thread {
        var check = false
        return Thread {
            try {
                // The name is resolved here, when the address object is built, so DNS lookup time
                // is not covered by the 2000 ms connect timeout. A name that cannot be resolved
                // leaves the address unresolved, and connect then throws UnknownHostException,
                // which lands in the IOException branch.
                val sockaddr: SocketAddress = InetSocketAddress("app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                // Only a TCP handshake is made, and use closes the socket afterwards even when
                // connect throws. Success means the port accepted a connection; there is no TLS or
                // HTTP exchange.
                sock.use { it.connect(sockaddr, timeoutMs) }
                check = true
                // Views may only be changed on the UI thread, so the result is posted there. The
                // single-argument setColorFilter tints the connection icon with alpha 100 out of
                // 255, and the spinner and the disconnection icon are hidden.
                runOnUiThread {
                    mMonomaxConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))

                    mMonomaxWaitProgressBar.visibility = View.INVISIBLE
                    mMonomaxDisconnectionImageView.visibility = View.INVISIBLE
                }


            } catch (e: IOException) {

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
            // Runs on the probe thread after either branch; check is true only if connect
            // returned.
            Log.d("PING", "Connect Ping Service  : " + check)
        }.apply { start() }
    }

    /**
     * Same probe as checkNetworkMonomax, but for the stream row; only the address and the views
     * differ.
     */
    private fun checkNetworkStream(): Thread {
        var check = false
        return Thread {

            try {
                val sockaddr: SocketAddress = InetSocketAddress("stream-dn.app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                sock.use { it.connect(sockaddr, timeoutMs) }
                check = true
                runOnUiThread {
                    mStreamConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))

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
            Log.d("PING", "Connect Ping Stream  : " + check)
        }.apply { start() }


    }



    /**
     * Same probe as checkNetworkMonomax, but for the DRM row, with its own address and views.
     */
    private fun checkNetworkDRM(): Thread {
        var check = false
        return Thread {

            try {
                val sockaddr: SocketAddress = InetSocketAddress("drm.app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                sock.use { it.connect(sockaddr, timeoutMs) }
                check = true
                runOnUiThread {
                    mDRMConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))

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
            Log.d("PING", "Connect Ping DRM  : " + check)
        }.apply { start() }

    }

    /**
     * Same probe for the Google row, except it connects to port 80 instead of 443, so it also
     * succeeds only on a completed TCP handshake.
     */
    private fun checkNetworkGoogle(): Thread {
        var check = false
        return Thread {

            try {
                val sockaddr: SocketAddress = InetSocketAddress("google.com", 80)
                val sock = Socket()
                val timeoutMs = 2000
                sock.use { it.connect(sockaddr, timeoutMs) }
                check = true
                runOnUiThread {
                    mGoogleConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))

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
            Log.d("PING", "Connect Ping Google  : " + check)
        }.apply { start() }
    }


}
