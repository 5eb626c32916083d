/*
 * Builds a device diagnostics screen: onCreate sets up the toolbar, then writes device identity
 * text, playback capability text (DRM properties, camera-based maximum height, encoder types,
 * display HDR types) and root status, and finally wires a button that runs reachability checks.
 * Each lookup method binds its own views with findViewById before writing to them, so a lateinit
 * view field can be used only after the method that binds it has run. The playback lookups are
 * wrapped one by one, so a failure in one shows a red not-available line and the rest still run.
 * Root detection and the socket checks run on worker threads and post their view changes back
 * through runOnUiThread.
 */
package com.misazo.activity.mobile.ui.activity

import android.graphics.Color
import android.media.CamcorderProfile
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.MediaDrmException
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.misazo.activity.R
import com.misazo.activity.util.ViewUtil

import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import java.net.SocketAddress
import java.util.Collections
import java.util.Locale
import java.util.UUID

import timber.log.Timber

class MBDeviceInfoActivity : AppCompatActivity() {

    /**
     * None of these view fields is bound in initViews; each is assigned inside the get... method
     * that first uses it, so reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mDeviceVersionTextView: TextView
    private lateinit var mDeviceModelTextView: TextView
    private lateinit var mToolbar: Toolbar
    private lateinit var mWidevineTextiew: TextView
    private lateinit var mVersionTextiew: TextView
    private lateinit var mMaximumPlaybackTextiew: TextView
    private lateinit var mSupportedHardwareTextiew: TextView
    private lateinit var mHDRCapabilitiesTextiew: TextView
    private lateinit var mCheckNetworkButton: Button

    private lateinit var mMonomaxWaitProgressBar: ProgressBar
    private lateinit var mMonomaxConnectionImageView: ImageView
    private lateinit var mMonomaxDisconnectionImageView: ImageView
    private lateinit var mbMonomaxTextiew: TextView

    private lateinit var mGoogleWaitProgressBar: ProgressBar
    private lateinit var mGoogleConnectionImageView: ImageView
    private lateinit var mGoogleDisconnectionImageView: ImageView
    private lateinit var mGoogleTextiew: TextView

    private lateinit var mDRMWaitProgressBar: ProgressBar
    private lateinit var mDRMConnectionImageView: ImageView
    private lateinit var mDRMDisconnectionImageView: ImageView
    private lateinit var mDRMTextiew: TextView

    private lateinit var mStreamWaitProgressBar: ProgressBar
    private lateinit var mStreamConnectionImageView: ImageView
    private lateinit var mStreamDisconnectionImageView: ImageView
    private lateinit var mStreamTextiew: TextView

    private lateinit var mCheckNetworkTextiew: TextView
    private lateinit var mNetworkTextiew: TextView

    private lateinit var mDeviceCBSPVTextView: TextView
    private lateinit var mDeviceBuildTextView: TextView
    private lateinit var mIPAddressTextView: TextView

    private lateinit var mRootedDeviceTextView: TextView

    /**
     * Scheme identifier handed to getMediaDrm; the DRM lookup goes on only when the platform
     * reports this scheme as supported.
     */
    val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    /**
     * Set in getDataDRM and released there right after its properties are read; the field still
     * holds the released object afterwards, so it must not be used again.
     */
    var widevineDrm: MediaDrm? = null

    lateinit var uri: Uri
    /**
     * Assigned in maximumPlayback before it is read, so it is never read uninitialized on that
     * path.
     */
    lateinit var maximum: String
    /**
     * Both codec strings are reset to empty at the start of getSupportHardwareCode, so a second
     * call does not keep labels from the first.
     */
    lateinit var AVCSupportHardware: String
    lateinit var VPSupportHardware: String
    /**
     * Nullable because it is only assigned on API 24 and above, where HDRCapabilities() runs.
     */
    var HDRCapabilities: String? =null

    /**
     * initViews must come first because it installs the toolbar as the action bar. The last call
     * only binds views and attaches a click listener, so no network check runs until the button is
     * tapped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mb_device_info)

        initViews()
        getDataDeviceInfo()
        getDataPlaybackSpecification()
        getRootedDevice()
        getDataCheckNetwork()

    }

    /**
     * Sends the toolbar Up arrow through onBackPressed so it plays the same exit animation as the
     * system back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called after super so the custom transition applies to the activity that is finishing.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    private fun initViews(){
        mToolbar = findViewById(R.id.mb_device_info_tool_bar)
        setSupportActionBar(mToolbar)
        // Shows the Up arrow; taps on it arrive in onSupportNavigateUp.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.title = getString(R.string.device_info)
    }

    //Device Info
    private fun getDataDeviceInfo(){
        val manufacturer  = Build.MANUFACTURER
        val model = Build.MODEL
        val version = Build.VERSION.SDK_INT
        val abi = Build.CPU_ABI
        val display = Build.DISPLAY
        val CBSPV = Build.HARDWARE
        val ip = getIpAddress()

        mDeviceVersionTextView = findViewById(R.id.mb_device_version_textiew)
        mDeviceModelTextView = findViewById(R.id.mb_device_model_textiew)
        mDeviceCBSPVTextView = findViewById(R.id.mb_device_CBSPV_textiew)
        mDeviceBuildTextView = findViewById(R.id.mb_device_build_textiew)
        mIPAddressTextView = findViewById(R.id.mb_device_ip_textview)

        // The version text starts with a fixed string, followed by the SDK level and primary ABI,
        // e.g. ": 6.1.7 build 617, <api label>: 33, arm64-v8a".
        mDeviceVersionTextView.text = getString(R.string.device_version) +": 6.1.7 build 617, " + getString(R.string.device_os_api)+ ": " +version+", "+abi
        mDeviceModelTextView.text = getString(R.string.device_model) +": " + model
        // toUpperCase uses the default locale; a hardware value of "abc" is shown as "CBSPV: ABC".
        mDeviceCBSPVTextView.text = "CBSPV: " + CBSPV.toUpperCase()
        mDeviceBuildTextView.text = getString(R.string.device_build) +": " + display
        // Shows whatever getIpAddress returns, so with no usable address the label is followed by
        // an empty string.
        mIPAddressTextView.text = getString(R.string.ip_address) +": " + getIpAddress()

        Log.d("Data","Data Device Info : manufacturer : $manufacturer, model : $model")
    }

    /**
     * Walks every interface and each of its addresses in enumeration order and returns the first
     * non-loopback address of the requested family, uppercased; the default asks for IPv4.
     */
    private fun getIpAddress(useIPv4: Boolean = true): String{
        try {
            val interfaces: List<NetworkInterface> =
                Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intFace in interfaces) {
                val addrs: List<InetAddress> = Collections.list(intFace.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress) {
                        // Uppercasing also changes any IPv6 zone suffix, e.g. "fe80::1%wlan0"
                        // becomes "FE80::1%WLAN0".
                        val sAddr = addr.hostAddress.toUpperCase()
                        val isIPv4 = addr is Inet4Address
                        if (useIPv4) {
                            if (isIPv4) return sAddr
                        } else {
                            if (!isIPv4) {
                                val delim = sAddr.indexOf('%') // drop ip6 zone suffix
                                // Keeps only the part before '%', so "FE80::1%WLAN0" is returned
                                // as "FE80::1".
                                return if (delim < 0) sAddr else sAddr.substring(0, delim)
                            }
                        }
                    }
                }
            }
        } catch (ignore: Exception) {ignore.printStackTrace()
        }
        // Reached when no interface has a matching address or when enumeration threw, which is
        // caught above and only printed.
        return ""
    }

    //Playback Specification
    private fun getDataPlaybackSpecification(){
        mWidevineTextiew = findViewById(R.id.mb_widevine_textiew)
        mVersionTextiew = findViewById(R.id.mb_version_textiew)
        mMaximumPlaybackTextiew = findViewById(R.id.mb_maximum_playback_textiew)
        mSupportedHardwareTextiew = findViewById(R.id.mb_supported_hardware_textiew)
        mHDRCapabilitiesTextiew = findViewById(R.id.mb_HDR_capabilities_textiew)

        //Widevine
        try {
            // Only exceptions that escape getDataDRM reach this catch; when the scheme is
            // unsupported the method returns quietly and both DRM views keep their layout text.
            getDataDRM()
        }catch (e:Exception) {
            Timber.d("Exception while trying to get widevine version")
            val data: String = getString(R.string.widevine) + " : " + getString(R.string.not_available)
            mWidevineTextiew.text = data
            mWidevineTextiew.setTextColor(resources.getColor(R.color.red))
        }

        //Maximum Playback
        try {
            // A failure here sets only the maximum-playback line to red; the codec and HDR lookups
            // below still run.
            maximumPlayback()
        }catch (e: Exception) {
            Timber.d("Exception while trying to get playback")
            val data: String = getString(R.string.maximum_playback) + " : " + getString(R.string.not_available)
            mMaximumPlaybackTextiew.text = data
            mMaximumPlaybackTextiew.setTextColor(resources.getColor(R.color.red))
        }

        //Hardware supported codecs
        try {
            getSupportHardwareCode()
        }catch (e: Exception) {
            Timber.d("exception while getting support hardware code")
            val data: String = getString(R.string.supported_hardware) + " : " + getString(R.string.not_available)
            mSupportedHardwareTextiew.text = data
            mSupportedHardwareTextiew.setTextColor(resources.getColor(R.color.red))
        }

        // Matches the @RequiresApi(N) on HDRCapabilities(); below API 24 the HDR view keeps its
        // layout text and is never marked red.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                HDRCapabilities()
            }catch (e: Exception) {
                Timber.d("Exception while getting hdr")
                val data: String = getString(R.string.HDR_capabilities) + " : " + getString(R.string.not_available)
                mHDRCapabilitiesTextiew.text = data
                mHDRCapabilitiesTextiew.setTextColor(resources.getColor(R.color.red))
            }
        }
    }

    /**
     * Reads the properties and then releases the MediaDrm at once, so no DRM session stays open
     * while the screen is showing.
     */
    private fun getDataDRM() {
            widevineDrm = getMediaDrm(WIDEVINE_UUID)
            if (widevineDrm != null) {
                DrmInfo(widevineDrm!!)
                widevineDrm!!.release()
            }
    }

    /**
     * Returns null when the scheme is unsupported or the constructor throws MediaDrmException or
     * RuntimeException; both are swallowed, so callers only see null.
     */
    private fun getMediaDrm(uuid: UUID): MediaDrm? {
        if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
            return null
        }
        var mediaDrm: MediaDrm? = null
        try {
            mediaDrm = MediaDrm(uuid)
        } catch (e: MediaDrmException) {
        } catch (e: RuntimeException) {
        }
        return mediaDrm
    }

    /**
     * Returns null when the property read throws; string concatenation in DrmInfo then shows that
     * as the text "null", e.g. a label followed by ": null".
     */
    private fun getPropertyString(mediaDrm: MediaDrm, key: String): String? {
        try {
            return mediaDrm.getPropertyString(key)
        } catch (e: RuntimeException) {
            return null
        } catch (e: MediaDrmException) {
            return null
        }
    }

    /**
     * Writes the "securityLevel" property (for example "L1" or "L3") into the DRM view and the
     * "version" property into the version view.
     */
    private fun DrmInfo(mediaDrm: MediaDrm) {
        val securityLevel = getPropertyString(mediaDrm, "securityLevel")
        val widevineVersion = getPropertyString(mediaDrm, "version")

        val dataWidevine: String = getString(R.string.widevine) + ": " +securityLevel
        mWidevineTextiew.text = dataWidevine
        val dataVersion: String = getString(R.string.device_version) +": " +widevineVersion
        mVersionTextiew.text = dataVersion
    }

    /**
     * Turns the default camera's high-quality profile height into a label, e.g. 1080 gives "Full
     * HD" and 480 gives "480p".
     */
    private fun maximumPlayback(){
        // QUALITY_HIGH is the highest profile of the default camera. The reported maximum is that
        // camera's recording height, not the display's.
        val profile: CamcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
        val videoHeight: Int = profile.videoFrameHeight
        // Only these four heights map to a label; any other height is shown as is.
        when (videoHeight) {
            720 -> maximum = "HD"
            1080 -> maximum = "Full HD"
            1440 -> maximum = "QHD"
            2160 -> maximum = "UHD"
            else -> maximum = "${videoHeight}p"
        }
        // The label goes on its own line after the heading because of the "\n".
        val data: String = getString(R.string.maximum_playback) +":\n" + maximum
        mMaximumPlaybackTextiew.text = data
    }

    /**
     * Scans the regular codec list, looks only at encoders (decoders are skipped) and flags four
     * video MIME types, compared case-insensitively.
     */
    private fun getSupportHardwareCode(){
        val codecs = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        var HEVCfunction: Boolean = false
        var AVCfunction: Boolean = false
        var VP8function: Boolean = false
        var VP9function: Boolean = false
        for (i in codecs) {
            // A device that can decode but not encode a type gets no label for it here.
            if (i.isEncoder) {
                for (j in i.supportedTypes) {
                    if (j.equals("video/hevc", ignoreCase = true)) {
                        HEVCfunction = true
                    }
                    if (j.equals("video/avc", ignoreCase = true)) {
                        AVCfunction = true
                    }
                    if (j.equals("video/x-vnd.on2.vp8", ignoreCase = true)) {
                        VP8function = true
                    }
                    if (j.equals("video/x-vnd.on2.vp9", ignoreCase = true)) {
                        VP9function = true
                    }
                }
            }
        }
        // Reset before composing so the text reflects only this scan.
        AVCSupportHardware = ""
        VPSupportHardware = ""
        if (AVCfunction) {
            // When both AVC and HEVC encoders exist, the HEVC check below replaces this "\nAVC"
            // with the AVCHigh string, so at most one line comes from this pair.
            AVCSupportHardware = "\nAVC"
        }
        if (HEVCfunction) {
            AVCSupportHardware = "\n"+getString(R.string.AVCHigh)
        }
        if (VP8function) {
            // VP9 replaces VP8 the same way, e.g. encoders for avc and vp8 only give
            // ":\nAVC\nVP8".
            VPSupportHardware = "\nVP8"
        }
        if (VP9function) {
            VPSupportHardware = "\n"+getString(R.string.VP9)
        }

        mSupportedHardwareTextiew.text = getString(R.string.supported_hardware) + ":"+ AVCSupportHardware + VPSupportHardware
    }

    /**
     * supportedHdrTypes holds Display.HdrCapabilities constants, where 2 is HDR10 and 3 is HLG;
     * any other type leaves the "none" string in place.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun HDRCapabilities(){
        val hdr = windowManager.defaultDisplay.hdrCapabilities
        val hdrTypes = hdr.supportedHdrTypes
        HDRCapabilities = getString(R.string.none)
        for (element in hdrTypes) {
            // Later matches overwrite earlier ones, so the last matching type in the array wins,
            // e.g. [2, 3] shows "HLG - HEVC" and [1, 2] shows "HDR 10 - HEVC".
            if (element == 2) HDRCapabilities = "HDR 10 - HEVC"
            if (element == 3) HDRCapabilities = "HLG - HEVC"
        }
        mHDRCapabilitiesTextiew.text = getString(R.string.HDR_capabilities) +":\n" + HDRCapabilities
    }

    //Check Network
    //Ping
    private fun getDataCheckNetwork(){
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

        //On Click Test again button
        mCheckNetworkButton.setOnClickListener({

            CheckNetwork()
        })


    }

    /**
     * Resets the status rows at once, then after the delay builds the four check threads; each
     * list position pairs a check with the disconnection icon for the same target.
     */
    private fun CheckNetwork(){

        setText()

        // Handler() with no arguments binds to the calling thread's looper, here the main thread,
        // so the delayed runnable also runs on the main thread.
        val handler = Handler()
        // The four checks start only after this 2000 ms delay, and each runs on its own thread.
        handler.postDelayed(Runnable { // Actions to do after 2 seconds

            // Each check method starts its thread before returning it, so all four connections are
            // already under way when this list reaches ViewUtil.
            ViewUtil.showNetworkCheckResult(this, listOf(checkNetworkMonomax(), checkNetworkStream(), checkNetworkDRM(), checkNetworkGoogle()),
                listOf(mMonomaxDisconnectionImageView, mStreamDisconnectionImageView, mDRMDisconnectionImageView, mGoogleDisconnectionImageView),
                mCheckNetworkTextiew, mCheckNetworkButton)

        }, 2000)

    }

    /**
     * Puts every row into a waiting state: spinners shown, both connection and disconnection icons
     * shown and tinted black, and the button disabled so a second run cannot overlap.
     */
    private fun setText(){
        mbMonomaxTextiew.setVisibility(View.VISIBLE)
        mStreamTextiew.setVisibility(View.VISIBLE)
        mDRMTextiew.setVisibility(View.VISIBLE)
        mGoogleTextiew.setVisibility(View.VISIBLE)
        mNetworkTextiew.setVisibility(View.INVISIBLE)

        mCheckNetworkTextiew.text = getString(R.string.internet_checking)
        mCheckNetworkButton.isEnabled = false

        mMonomaxWaitProgressBar.setVisibility(View.VISIBLE)
        mGoogleWaitProgressBar.setVisibility(View.VISIBLE)
        mStreamWaitProgressBar.setVisibility(View.VISIBLE)
        mDRMWaitProgressBar.setVisibility(View.VISIBLE)
        Log.d("Connect Ping", "Connect Ping set text")

        // Both icons of each pair are made visible here because each check result hides exactly
        // one of them and tints the other.
        mMonomaxConnectionImageView.setVisibility(View.VISIBLE)
        mMonomaxDisconnectionImageView.setVisibility(View.VISIBLE)
        mStreamConnectionImageView.setVisibility(View.VISIBLE)
        mStreamDisconnectionImageView.setVisibility(View.VISIBLE)
        mDRMConnectionImageView.setVisibility(View.VISIBLE)
        mDRMDisconnectionImageView.setVisibility(View.VISIBLE)
        mGoogleConnectionImageView.setVisibility(View.VISIBLE)
        mGoogleDisconnectionImageView.setVisibility(View.VISIBLE)

        mMonomaxConnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mMonomaxDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mStreamConnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mStreamDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mDRMConnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mDRMDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mGoogleConnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);
        mGoogleDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.black), android.graphics.PorterDuff.Mode.MULTIPLY);


    }

    /**
     * Opens a plain TCP connection to port 443 with a 2000 ms connect timeout on a new thread;
     * success means only that the connection was accepted, with no TLS or HTTP exchange.
     */
    private fun checkNetworkMonomax(): Thread {
        // Captured by the thread lambda and written only on that worker thread; it feeds the log
        // line and nothing else.
        var ping: Boolean = false
        return Thread {
            try {
                val timeoutMs = 2000
                val sock = Socket()
                val sockaddr: SocketAddress = InetSocketAddress("vistaplay.example", 443)

                // use closes the socket right after connect, whether connect succeeds or throws.
                sock.use { it.connect(sockaddr, timeoutMs) }
                ping = true

                runOnUiThread {
                    // Color.argb(100, ...) gives a translucent green tint, about 39 percent
                    // opaque.
                    mMonomaxConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mMonomaxWaitProgressBar.setVisibility(View.INVISIBLE)
                    mMonomaxDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mMonomaxDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                    mMonomaxWaitProgressBar.setVisibility(View.INVISIBLE)
                    mMonomaxConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping Vistaplay  : ${ping}")
        }.apply { start() }
    }

    /**
     * Same connect-and-tint sequence as checkNetworkMonomax, for the stream host and the stream
     * row's views.
     */
    private fun checkNetworkStream(): Thread {
        var ping: Boolean = false
        return Thread {
            try {
                val timeoutMs = 2000
                val sock = Socket()
                val sockaddr: SocketAddress = InetSocketAddress("stream-dn.vistaplay.example", 443)

                sock.use { it.connect(sockaddr, timeoutMs) }
                ping = true

                runOnUiThread {
                    mStreamConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mStreamWaitProgressBar.setVisibility(View.INVISIBLE)
                    mStreamDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mStreamDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                    mStreamWaitProgressBar.setVisibility(View.INVISIBLE)
                    mStreamConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping Stream  : ${ping}")
        }.apply { start() }
    }

    /**
     * Same connect-and-tint sequence, for the DRM host and the DRM row's views.
     */
    private fun checkNetworkDRM(): Thread {
        var ping: Boolean = false
        return Thread {
            try {
                val timeoutMs = 2000
                val sock = Socket()
                val sockaddr: SocketAddress = InetSocketAddress("drm.vistaplay.example", 443)

                sock.use { it.connect(sockaddr, timeoutMs) }
                ping = true

                runOnUiThread {
                    mDRMConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mDRMWaitProgressBar.setVisibility(View.INVISIBLE)
                    mDRMDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mDRMDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                    mDRMWaitProgressBar.setVisibility(View.INVISIBLE)
                    mDRMConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping DRM  : ${ping}")
        }.apply { start() }
    }

    /**
     * Same connect-and-tint sequence, for a public host used as a general internet check and the
     * Google row's views.
     */
    private fun checkNetworkGoogle(): Thread {
        var ping: Boolean = false
        return Thread {
            try {
                val timeoutMs = 2000
                val sock = Socket()
                val sockaddr: SocketAddress = InetSocketAddress("google.com", 443)

                sock.use { it.connect(sockaddr, timeoutMs) }
                ping = true

                runOnUiThread {
                    mGoogleConnectionImageView.setColorFilter(Color.argb(100, 33, 233, 41))
                    mGoogleWaitProgressBar.setVisibility(View.INVISIBLE)
                    mGoogleDisconnectionImageView.setVisibility(View.INVISIBLE)
                }
            } catch (e: IOException) {
                runOnUiThread {
                    mGoogleDisconnectionImageView.setColorFilter(ContextCompat.getColor(this, R.color.red), android.graphics.PorterDuff.Mode.MULTIPLY);
                    mGoogleWaitProgressBar.setVisibility(View.INVISIBLE)
                    mGoogleConnectionImageView.setVisibility(View.INVISIBLE)
                }
            }
            Log.d("PING", "Connect Ping Google  : ${ping}")
        }.apply { start() }

    }

    //Rooted device
    private fun getRootedDevice(){
        mRootedDeviceTextView = findViewById(R.id.mb_rooted_device_textiew)
        Thread {
            val rooted: Boolean = isRootGiven()
            runOnUiThread {
                if (rooted){
                    mRootedDeviceTextView.text = getString(R.string.rooted_device) +": "+ getString(R.string.is_rooted)
                    // Only the rooted case changes the text color; the normal case keeps the
                    // layout's color.
                    mRootedDeviceTextView.setTextColor(Color.RED)
                }else{
                    mRootedDeviceTextView.text = getString(R.string.rooted_device) +": "+ getString(R.string.normal)
                }
            }
        }.start()

    }

    /**
     * Splits PATH on ':' and looks for a file named su in each directory, e.g. PATH
     * "/sbin:/system/bin" checks /sbin/su and then /system/bin/su, stopping at the first hit.
     */
    private fun isRootAvailable(): Boolean{
        val paths: Array<String> = System.getenv("PATH").split(":").toTypedArray()
        for(path in paths){
            val file: File = File(path ,"su")
            if(file.exists())
                return true
        }
        return false
    }

    /**
     * Counts the device as rooted only when su exists on PATH and running "su -c id" prints a
     * first line containing "uid=0", e.g. "uid=0(root) gid=0(root)".
     */
    private fun isRootGiven(): Boolean{
        if(isRootAvailable()){
            var process: Process? = null
            try{
                // The command is split on spaces into the arguments su, -c and id, so no shell
                // parses it.
                process = Runtime.getRuntime().exec(("su -c id").split(" ").toTypedArray())
                val inputStream: BufferedReader =  process!!.getInputStream().bufferedReader()
                // If the process prints nothing, readLine returns null and assigning it to a
                // non-null String throws, which the catch turns into false.
                var uid: String = inputStream.readLine()
                return uid.toLowerCase(Locale.getDefault()).contains("uid=0")
            }catch (e: Exception){
                e.printStackTrace()
                return false;
            }finally {
                if(process!= null)
                    process!!.destroy()
            }
        }else{
            return false
        }
    }


}
