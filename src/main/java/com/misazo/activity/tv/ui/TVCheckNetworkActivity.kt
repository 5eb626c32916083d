/*
 * Runs a manual connectivity check for four rows: a service host, a stream host, a DRM host and
 * Google. Pressing the button resets every row to a neutral waiting state. After a delay, one
 * background thread per row tries a TCP connection on port 443 and reports back through
 * runOnUiThread. Each report hides that row's progress bar and leaves either a green-tinted
 * connection icon or a red-tinted disconnection icon visible. The running threads, the
 * disconnection icons, the status text and the button go to ViewUtil.showNetworkCheckResult in
 * matching host order.
 */
package com.misazo.activity.tv.ui

import android.graphics.Color
import android.graphics.PorterDuff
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
import androidx.core.content.ContextCompat

import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketAddress

class TVCheckNetworkActivity : AppCompatActivity() {
    lateinit var uri: Uri
    /**
     * setText disables this button when a check starts; this class never enables it again and only
     * hands it to ViewUtil.showNetworkCheckResult.
     */
    private lateinit var mCheckNetworkButton: Button
    /**
     * Each row has a progress bar, a connection icon, a disconnection icon and a label; during a
     * check both icons are shown, and the probe result hides one of them.
     */
    private lateinit var mMonomaxWaitProgressBar: ProgressBar
    private lateinit var mGoogleWaitProgressBar: ProgressBar
    private lateinit var mStreamWaitProgressBar: ProgressBar
    private lateinit var mDRMWaitProgressBar: ProgressBar
    private lateinit var mMonomaxConnectionImageView: ImageView
    private lateinit var mGoogleConnectionImageView: ImageView
    private lateinit var mDRMConnectionImageView: ImageView
    private lateinit var mStreamConnectionImageView: ImageView
    private lateinit var mMonomaxDisconnectionImageView: ImageView
    private lateinit var mGoogleDisconnectionImageView: ImageView
    private lateinit var mDRMDisconnectionImageView: ImageView
    private lateinit var mStreamDisconnectionImageView: ImageView
    /**
     * Per-row labels that setText makes visible and nothing else here changes.
     */
    private lateinit var mbMonomaxTextiew: TextView
    private lateinit var mGoogleTextiew: TextView
    private lateinit var mStreamTextiew: TextView
    private lateinit var mDRMTextiew: TextView
    /**
     * Status line set to the checking message at the start of each round and also passed to
     * ViewUtil.
     */
    private lateinit var mCheckNetworkTextiew: TextView
    /**
     * Hidden whenever a check starts and never shown again by this class.
     */
    private lateinit var mNetworkTextiew: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initViews so the ids it looks up resolve against this
        // view tree.
        setContentView(R.layout.activity_tv_check_network)
        initViews()
    }

    /**
     * Binds every lateinit view field by id and wires the button; this must finish before any
     * probe runs, because the probes read these fields.
     */
    private fun initViews() {
        mCheckNetworkButton = findViewById(R.id.tv_check_network_button)
        mMonomaxWaitProgressBar = findViewById(R.id.tv_monomax_wait_progressBar)
        mMonomaxConnectionImageView = findViewById(R.id.tv_monomax_connection_imageView)
        mMonomaxDisconnectionImageView = findViewById(R.id.tv_monomax_disconnection_imageView)
        mbMonomaxTextiew = findViewById(R.id.tv_monomax_connection_textiew)
        mGoogleWaitProgressBar = findViewById(R.id.tv_google_wait_progressBar)
        mGoogleConnectionImageView = findViewById(R.id.tv_google_connection_imageView)
        mGoogleDisconnectionImageView = findViewById(R.id.tv_google_disconnection_imageView)
        mGoogleTextiew = findViewById(R.id.tv_google_connection_textiew)
        mStreamWaitProgressBar = findViewById(R.id.tv_stream_wait_progressBar)
        mStreamConnectionImageView = findViewById(R.id.tv_stream_connection_imageView)
        mStreamDisconnectionImageView = findViewById(R.id.tv_stream_disconnection_imageView)
        mStreamTextiew = findViewById(R.id.tv_stream_connection_textiew)
        mDRMWaitProgressBar = findViewById(R.id.tv_drm_wait_progressBar)
        mDRMConnectionImageView = findViewById(R.id.tv_drm_connection_imageView)
        mDRMDisconnectionImageView = findViewById(R.id.tv_drm_disconnection_imageView)
        mDRMTextiew = findViewById(R.id.tv_drm_connection_textiew)
        mCheckNetworkTextiew = findViewById(R.id.tv_check_network_textiew)
        mNetworkTextiew = findViewById(R.id.tv_network_textiew)
        // setText disables the button at once, so further clicks are ignored until something
        // enables it again.
        mCheckNetworkButton.setOnClickListener { CheckNetwork() }

    }

    /**
     * Shows the checking state at once, then runs the four probes 2000 ms later; the button stays
     * disabled until all four have finished.
     */
    private fun CheckNetwork() {
        // Runs on the main thread from the click listener, so the reset is applied before the
        // delayed probes start.
        setText()
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // the delayed block runs on the UI thread while each probe method moves its socket work to
        // its own worker thread.
        val handler = Handler()
        handler.postDelayed({
            // The four probes start as this argument list is built, left to right, and are already
            // running when ViewUtil receives them; the thread list and the icon list follow the
            // same host order, Monomax, Stream, DRM, Google.
            ViewUtil.showNetworkCheckResult(this, listOf(checkNetworkMonomax(), checkNetworkStream(), checkNetworkDRM(), checkNetworkGoogle()),
                listOf(mMonomaxDisconnectionImageView, mStreamDisconnectionImageView, mDRMDisconnectionImageView, mGoogleDisconnectionImageView),
                mCheckNetworkTextiew, mCheckNetworkButton)
        }, 2000)
    }

    /**
     * Returns every row to the waiting state, so a repeated check looks the same at the start
     * whatever the last result was.
     */
    private fun setText() {
        mbMonomaxTextiew.setVisibility(View.VISIBLE)
        mStreamTextiew.setVisibility(View.VISIBLE)
        mDRMTextiew.setVisibility(View.VISIBLE)
        mGoogleTextiew.setVisibility(View.VISIBLE)
        mNetworkTextiew.visibility = View.INVISIBLE
        mCheckNetworkTextiew.setText(getString(R.string.internet_checking))
        mCheckNetworkButton.setEnabled(false)
        mMonomaxWaitProgressBar.setVisibility(View.VISIBLE)
        mGoogleWaitProgressBar.setVisibility(View.VISIBLE)
        mStreamWaitProgressBar.setVisibility(View.VISIBLE)
        mDRMWaitProgressBar.setVisibility(View.VISIBLE)
        // Both icons of each row are shown while waiting; the probe later hides the one that does
        // not match its outcome.
        mMonomaxConnectionImageView.visibility = View.VISIBLE
        mMonomaxDisconnectionImageView.visibility = View.VISIBLE
        mStreamConnectionImageView.visibility = View.VISIBLE
        mStreamDisconnectionImageView.visibility = View.VISIBLE
        mDRMConnectionImageView.visibility = View.VISIBLE
        mDRMDisconnectionImageView.visibility = View.VISIBLE
        mGoogleConnectionImageView.visibility = View.VISIBLE
        mGoogleDisconnectionImageView.visibility = View.VISIBLE

        // Multiplying by black turns every opaque pixel black, which clears the green or red tint
        // left by an earlier round; this reset matters because each probe tints only one of its
        // two icons.
        mMonomaxConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mMonomaxDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mStreamConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mStreamDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mDRMConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mDRMDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mGoogleConnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
        mGoogleDisconnectionImageView.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.black
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * Starts and returns a thread that opens and closes a TCP connection to one fixed host on port
     * 443 and then updates the Monomax row.
     */
    private fun checkNetworkMonomax(): Thread {
        // Captured by the thread lambda, written and read only on the worker thread, and used just
        // for the log line.
        var status = false
        return Thread {
            try {
                // Name lookup happens here, outside the connect timeout; if it fails, the address
                // stays unresolved and connect throws UnknownHostException, which the IOException
                // catch handles.
                val sockaddr: SocketAddress = InetSocketAddress("app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                // use closes the socket whether connect succeeds or throws; a refused connection,
                // or one still pending after 2000 ms (SocketTimeoutException), ends up in the
                // catch.
                sock.use { it.connect(sockaddr, timeoutMs) }
                status = true
                // Views may only be touched on the UI thread, and this block runs on the worker
                // thread.
                runOnUiThread {
                    // The single-argument setColorFilter uses SRC_ATOP, so the icon shows a
                    // translucent green (alpha 100 of 255) over its shape instead of the black set
                    // by setText.
                    mMonomaxConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mMonomaxWaitProgressBar.setVisibility(View.INVISIBLE)
                    mMonomaxDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                // On failure, the disconnection icon is tinted red and the connection icon hidden,
                // the mirror of the success branch.
                runOnUiThread {
                    mMonomaxDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    mMonomaxWaitProgressBar.visibility = View.INVISIBLE
                    mMonomaxConnectionImageView.visibility = View.INVISIBLE
                }
            }
            // Runs after either branch, so the log reads true only when connect returned without
            // an exception.
            Log.d("PING", "Connect Ping Service  : $status")
        }.apply { start() }
    }

    /**
     * Same pattern as checkNetworkMonomax, with its own host and the stream row's views.
     */
    private fun checkNetworkStream(): Thread {
        var status = false
        return Thread {
            try {
                val sockaddr: SocketAddress = InetSocketAddress("stream.app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                // The connect timeout covers only the TCP handshake; a stalled name lookup above
                // can keep this thread and its progress bar waiting longer than 2000 ms.
                sock.use { it.connect(sockaddr, timeoutMs) }
                status = true
                runOnUiThread {
                    mStreamConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mStreamWaitProgressBar.setVisibility(View.INVISIBLE)
                    mStreamDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mStreamDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    mStreamWaitProgressBar.setVisibility(View.INVISIBLE)
                    mStreamConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping Stream  : $status")
        }.apply { start() }
    }

    /**
     * Same pattern again for the DRM row, with its own host.
     */
    private fun checkNetworkDRM(): Thread {
        var status = false
        return Thread {
            try {
                val sockaddr: SocketAddress = InetSocketAddress("drm.app.example", 443)
                val sock = Socket()
                val timeoutMs = 2000
                sock.use { it.connect(sockaddr, timeoutMs) }
                status = true
                // Only this row's views change here; the other rows are updated by their own
                // threads, in whatever order their connects finish.
                runOnUiThread {
                    mDRMConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mDRMWaitProgressBar.setVisibility(View.INVISIBLE)
                    mDRMDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mDRMDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    mDRMWaitProgressBar.setVisibility(View.INVISIBLE)
                    mDRMConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping DRM  : $status")
        }.apply { start() }
    }

    /**
     * Same pattern for the Google row; it is listed last in both lists passed to ViewUtil.
     */
    private fun checkNetworkGoogle(): Thread {
        var status = false
        return Thread {
            try {
                val sockaddr: SocketAddress = InetSocketAddress("google.com", 443)
                val sock = Socket()
                val timeoutMs = 2000
                sock.use { it.connect(sockaddr, timeoutMs) }
                status = true
                runOnUiThread {
                    mGoogleConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mGoogleWaitProgressBar.setVisibility(View.INVISIBLE)
                    mGoogleDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                // A failure shows red on this row only; success or failure on the other three rows
                // does not affect it.
                runOnUiThread {
                    mGoogleDisconnectionImageView.setColorFilter(
                        ContextCompat.getColor(
                            this,
                            R.color.red
                        ), PorterDuff.Mode.MULTIPLY
                    )
                    mGoogleWaitProgressBar.setVisibility(View.INVISIBLE)
                    mGoogleConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            // The log tag is shared by all four probes, and only the message text tells the rows
            // apart.
            Log.d("PING", "Connect Ping Google  : $status")
        }.apply { start() }
    }
}
