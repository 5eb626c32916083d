/*
 * Shows a read-only report of the device's playback abilities: DRM security level and version,
 * HDCP status, a resolution label from the screen size, video codecs, HDR types, device model,
 * RAM, storage and app and OS versions. onCreate binds the views first, then calls one helper per
 * section. Each helper queries a platform API and writes its result straight into its own
 * TextView, so the helpers share no state besides the bound views. D-pad key releases go to a
 * PrivateTapStateMachine as numbered taps, and its action turns on an admin flag and opens a
 * private stream screen.
 */
package com.misazo.activity.tv.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.MediaDrmException
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.Display
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.activity.MBWebViewActivity
import com.misazo.activity.util.HdcpUtils
import com.misazo.activity.util.PrivateTapStateMachine
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils
import java.util.UUID

class TVPlaybackSpecActivity : BaseActivity() {

    private lateinit var mWidevineTextView: TextView
    private lateinit var mVersionTextView: TextView
    private lateinit var mMaximumPlaybackTextView: TextView
    private lateinit var mSupportedHardwareTextView: TextView
    private lateinit var mHDRCapabilitiesTextView: TextView
    private lateinit var mDeviceInfoTextView: TextView
    private lateinit var mApplicationVersionTextView: TextView
    private lateinit var mAndroidVersionTextView: TextView
    private lateinit var mHelpCenterButton: Button
    private lateinit var mRamTextView: TextView
    private lateinit var mStorageTextView: TextView

    /**
     * Labels built by their matching helper before being put in its TextView. Each helper assigns
     * its label on every path, so none is read uninitialised once onCreate has run.
     */
    private lateinit var HDRCapabilities: String
    private lateinit var AVCSupportHardware: String
    private lateinit var VPSupportHardware: String
    private lateinit var maximum: String

    /**
     * Scheme identifier passed to getMediaDrm, which checks it with isCryptoSchemeSupported before
     * any MediaDrm is constructed.
     */
    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    /**
     * Holds a session only while getDataDRM runs, which releases it and clears the reference
     * straight after reading properties.
     */
    private var widevineDrm: MediaDrm? = null

    // Private Mode
    private var mPrivateTapStateMachine: PrivateTapStateMachine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_playback_spec)

        // initViews must run before every other helper, since they write to lateinit views and
        // would throw UninitializedPropertyAccessException if the views were not yet bound.
        initViews()
        getDataDRM()
        maximumPlayback()
        getSupportHardwareCode()
        HDRCapabilities()
        getDeviceTVInfo()
        getRamInfo()
        getStorageInfo()
        getVersion()

        // Built last, after all sections are filled. The string and the tap numbers from onKeyUp
        // are handed to the state machine, and the lambda is the action handed to it.
        mPrivateTapStateMachine = PrivateTapStateMachine(
            this,
            "11334242",
            {
                Toast.makeText(this, "Private mode enabled!", Toast.LENGTH_SHORT).show()

                // The flag is set on the shared Config instance before startActivity is called, so
                // it is already in place when TVPrivateStreamActivity is created.
                Config.instanceRef.adminTestMode = true

                val intent = Intent(this, TVPrivateStreamActivity::class.java)
                startActivity(intent)
                SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
            }
        )
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Each D-pad direction maps to a fixed tap number from 1 to 4; other keys are not
            // forwarded.
            KeyEvent.KEYCODE_DPAD_UP -> mPrivateTapStateMachine?.onTap(1)
            KeyEvent.KEYCODE_DPAD_RIGHT -> mPrivateTapStateMachine?.onTap(2)
            KeyEvent.KEYCODE_DPAD_DOWN -> mPrivateTapStateMachine?.onTap(3)
            KeyEvent.KEYCODE_DPAD_LEFT -> mPrivateTapStateMachine?.onTap(4)
        }
        // The event always goes on to the base class, so forwarding a tap does not consume the key
        // here.
        return super.onKeyUp(keyCode, event)
    }

    private fun initViews() {
        mWidevineTextView = findViewById(R.id.tv_widevine_textview)
        mVersionTextView = findViewById(R.id.tv_version_textview)
        mMaximumPlaybackTextView = findViewById(R.id.tv_maximum_playback_textview)
        mSupportedHardwareTextView = findViewById(R.id.tv_supported_hardware_textview)
        mHDRCapabilitiesTextView = findViewById(R.id.tv_HDR_capabilities_textview)
        mDeviceInfoTextView = findViewById(R.id.tv_device_info_textview)
        mRamTextView = findViewById(R.id.tv_ram_textview)
        mStorageTextView = findViewById(R.id.tv_storage_textview)
        mAndroidVersionTextView = findViewById(R.id.tv_android_version_textview)
        mApplicationVersionTextView = findViewById(R.id.tv_application_version_textview)
        mHelpCenterButton = findViewById(R.id.tv_help_center_button)

        // Opens the web view screen with an FAQ address passed through its kUrl extra, using a
        // slide-in and scale-down transition.
        mHelpCenterButton.setOnClickListener {
            val intent = Intent(this, MBWebViewActivity::class.java)
            intent.putExtra(MBWebViewActivity.kUrl, "https://www.videoapp.example/faq?apps=y")
            startActivity(intent)
            SystemUtils.overrideTransition(this, R.anim.slide_in_enter, R.anim.scale_down)
        }
    }

    private fun getDataDRM(){
        // getMediaDrm returns null when the scheme is unsupported or the session cannot be
        // created. In that case DrmInfo is skipped and the DRM and HDCP views keep their layout
        // text.
        widevineDrm = getMediaDrm(WIDEVINE_UUID)
        if(widevineDrm != null) DrmInfo(widevineDrm!!)
        // Released right after reading so the session is not held for the screen's lifetime; the
        // null assignment keeps the released object from being reused.
        widevineDrm?.release()
        widevineDrm = null
    }

    private fun getMediaDrm(uuid: UUID): MediaDrm? {
        if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
            return null
        }
        // Both exception types map to null, so callers only need a null check.
        try {
            return MediaDrm(uuid)
        } catch (e: MediaDrmException) {
            return null
        } catch(e: RuntimeException) {
            return null
        }

    }

    /**
     * Same null-on-failure rule as getMediaDrm, applied to each property read.
     */
    private fun getPropertyString(mediaDrm: MediaDrm, propertyName: String): String? {
        try {
            return mediaDrm.getPropertyString(propertyName)
        } catch (e: RuntimeException) {
            return null
        } catch (e: MediaDrmException) {
            return null
        }
    }

    private fun DrmInfo(mediaDrm: MediaDrm) {
        val securityLevel = getPropertyString(mediaDrm, "securityLevel")
        val version = getPropertyString(mediaDrm, MediaDrm.PROPERTY_VERSION)
        mWidevineTextView.text = getString(R.string.widevine) + ": " + securityLevel
        mVersionTextView.text = getString(R.string.device_version) + ": " + version

        // The HDCP view is looked up here rather than in initViews, and gets whatever text
        // HdcpUtils.getHdcpStatus returns.
        val hdcpTextView = findViewById<TextView>(R.id.tv_hdcp_textview)
        val hdcpStatus = HdcpUtils.getHdcpStatus(this)
        hdcpTextView.text = hdcpStatus
    }

    private fun maximumPlayback(){
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val screenWidth = size.x
        val screenHeight = size.y

        // Height picks a named label. Example: 1920x1080 gives Full HD, while 1280x800 matches no
        // case and gives 1280x800.
        maximum = when (screenHeight) {
            720 -> "HD"
            1080 -> "Full HD"
            1200 -> "WUXGA"
            2160 -> "UHD"
            4320 -> "8K UHD"
            5760 -> "10K"
            else -> "${screenWidth}x$screenHeight"
        }
        // Width checks run after the height match and override it. Example: 4096x2160 first
        // becomes UHD, then 4K.
        if (screenWidth == 2048) {
            maximum = "2K"
        } else if (screenWidth == 4096) {
            maximum = "4K"
        }
        mMaximumPlaybackTextView.text = getString(R.string.maximum_playback) + ": " + maximum
    }

    private fun getSupportHardwareCode(){
        var AVF = 0
        var HEVCF = 0
        var VP8F = 0
        var VP9F = 0
        // Only codecs reported as encoders are inspected. Each flag becomes 1 once any of them
        // lists the matching MIME type, compared without case.
        val list = MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos
        for (codecInfo in list) {
            if (codecInfo.isEncoder) {
                val types = codecInfo.supportedTypes
                for (i in types.indices) {
                    if (types[i].equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true)) { HEVCF = 1 }
                    if (types[i].equals(MediaFormat.MIMETYPE_VIDEO_AVC, ignoreCase = true)) { AVF = 1 }
                    if (types[i].equals(MediaFormat.MIMETYPE_VIDEO_VP8, ignoreCase = true)) { VP8F = 1 }
                    if (types[i].equals(MediaFormat.MIMETYPE_VIDEO_VP9, ignoreCase = true)) { VP9F = 1 }
                }
            }
        }
        AVCSupportHardware = ""
        VPSupportHardware = ""
        // Each label holds at most one line. When both flags of a pair are set, the later
        // assignment replaces the earlier, so HEVC support shows the AVCHigh string and VP9
        // support shows the VP9 string.
        if (AVF == 1){ AVCSupportHardware = "\nAVC" }
        if (HEVCF == 1){ AVCSupportHardware = "\n${getString(R.string.AVCHigh)}" }
        if (VP8F == 1){ VPSupportHardware = "\nVP8" }
        if (VP9F == 1){ VPSupportHardware = "\n${getString(R.string.VP9)}" }

        mSupportedHardwareTextView.text = "${getString(R.string.supported_hardware)}:$AVCSupportHardware$VPSupportHardware"
    }

    private fun HDRCapabilities(){
        val hdrCapabilities = windowManager.defaultDisplay.hdrCapabilities
        val supportedHdrTypes = hdrCapabilities.supportedHdrTypes
        // Defaults to the none string. The label ends as the last HDR10 or HLG entry met in array
        // order, and other HDR types leave it unchanged.
        HDRCapabilities = getString(R.string.none)
        for (supportedHdrType in supportedHdrTypes) {
            if (supportedHdrType == Display.HdrCapabilities.HDR_TYPE_HDR10) {
                HDRCapabilities = "HDR 10 - HEVC"
            }
            if (supportedHdrType == Display.HdrCapabilities.HDR_TYPE_HLG) {
                HDRCapabilities = "HLG - HEVC"
            }
        }
        mHDRCapabilitiesTextView.text = getString(R.string.HDR_capabilities) + ": " + HDRCapabilities
    }

    private fun getRamInfo() {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        // totalMem and availMem are byte counts, turned into readable units by formatSize.
        val totalRam = memoryInfo.totalMem
        val availableRam = memoryInfo.availMem

        mRamTextView.text = "Total RAM: ${formatSize(totalRam)} Available RAM: ${formatSize(availableRam)}".trimIndent()
    }

    private fun getStorageInfo() {
        val dataDirectory = Environment.getDataDirectory()
        val stat = StatFs(dataDirectory.path)

        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        val availableBlocks = stat.availableBlocksLong

        // Sizes are block count times block size in bytes. Example: 1,000,000 available blocks of
        // 4096 bytes give 4,096,000,000 bytes, shown as 3.81 GB.
        val totalSize = totalBlocks * blockSize
        val availableSize = availableBlocks * blockSize

        mStorageTextView.text = "Total Storage: ${formatSize(totalSize)} Available Storage: ${formatSize(availableSize)}".trimIndent()
    }

    /**
     * Divides by 1024 at each step and uses the largest unit whose value is at least 1. Example:
     * 3,221,225,472 bytes give 3.00 GB, 5,242,880 give 5.00 MB and 512 give 0.50 KB. String.format
     * uses the default locale, so the decimal separator can differ.
     */
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0

        return when {
            gb >= 1 -> String.format("%.2f GB", gb)
            mb >= 1 -> String.format("%.2f MB", mb)
            else -> String.format("%.2f KB", kb)
        }
    }

    private fun getDeviceTVInfo() {
        // Branches are tried top to bottom and the first match wins. The equals and contains calls
        // pass true to ignore case, some branches also need Build.DEVICE, and any unmatched device
        // shows the raw Build.MODEL.
        val model = when {
            Build.MODEL.equals("atv1601", true) -> "TrueID TV Gen 1"
            Build.MODEL.equals("atv1603", true) -> "TrueID TV Gen 2"
            Build.MODEL.equals("atv1800", true) -> "TrueID TV Gen 3"
            Build.MODEL.equals("atv2000", true) -> "TrueID TV Gen 3 Plus"
            Build.MODEL.equals("MiBOX", true) && Build.DEVICE.equals("once", true) -> "Mi Box S"
            Build.MODEL.equals("MiBOX4", true) -> "Mi Box 4 (China)"
            Build.MODEL.equals("MDZ-16-AB", true) -> "Mi Box 3"
            Build.MODEL.equals("MiTV", true) && Build.DEVICE.equals("once", true) -> "Mi TV Stick (FHD)"
            Build.MODEL.equals("MiTV", true) && Build.DEVICE.equals("roddick", true) -> "Mi TV Stick 4K"
            Build.MODEL.contains("B866V2", true) || Build.DEVICE.contains("b866v2", true) -> "AIS PLAYBOX (ZTE)"
            Build.MODEL.contains("DV8947", true) || Build.DEVICE.contains("dv8947", true) -> "AIS PLAYBOX (SDMC)"
            Build.MODEL.equals("PLAYBOX",true) -> "AIS PLAYBOX"
            Build.MANUFACTURER.equals("Kaon", true) || Build.MODEL.contains("KAON", true) -> "AIS PLAYBOX (Kaon)"
            Build.MODEL.equals("B866V6M1", true) -> "Max Box"
            else -> Build.MODEL
        }

        val brand = Build.BRAND.uppercase()
        val deviceInfo = "BRAND: $brand\nModel: $model"
        mDeviceInfoTextView.text = deviceInfo
    }

    private fun getVersion() {
        val packageManager: PackageManager? = packageManager
        // Reads the app's own package info; versionName and versionCode appear together in one
        // label.
        val packageInfo: PackageInfo? = packageManager?.getPackageInfo(packageName, 0)
        mApplicationVersionTextView.text = "${getString(R.string.version)} ${packageInfo?.versionName} (${packageInfo?.versionCode})"
        // Shows the release string next to the numeric SDK level.
        mAndroidVersionTextView.text = "Android Version: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})"
    }



}
