/*
 * Builds a read-only page describing the device's playback capabilities: the Widevine security
 * level and version, the highest camera recording height, which video encoders exist, and which
 * HDR types the display reports. onCreate binds every view first, then runs four probes in a fixed
 * order, each writing its own TextView once and also keeping its result in a public field. The
 * Widevine MediaDrm opened by getDataDRM stays open until onDestroy releases it. The camera and
 * HDR probes catch any exception and blank their text, while a DRM failure leaves the Widevine and
 * version views at their layout text. The toolbar's up arrow and the back key share one exit
 * animation.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.media.CamcorderProfile
import android.media.MediaCodecList
import android.media.MediaDrm
import android.media.MediaDrmException
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.misazo.activity.R
import java.util.UUID

class MBPlaybackSpecificationActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mWidevineTextiew: TextView
    private lateinit var mVersionTextiew: TextView
    private lateinit var mMaximumPlaybackTextiew: TextView
    private lateinit var mSystemIDTextiew: TextView
    private lateinit var mSupportedHardwareTextiew: TextView
    private lateinit var mHDRCapabilitiesTextiew: TextView
    private lateinit var mHelpCenterButton: Button

    // Widevine DRM scheme UUID
    val WIDEVINE_UUID: UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
    /**
     * Stays null when the scheme is unsupported or construction fails, so DrmInfo is skipped and
     * onDestroy has nothing to release.
     */
    var widevineDrm: MediaDrm? = null
    /**
     * Named for heights 720, 1080, 1440 or 2160; any other height is shown as is.
     */
    lateinit var maximum: String
    /**
     * Both start empty, so a codec family with no encoder adds nothing to the supported-hardware
     * text.
     */
    var AVCSupportHardware: String = ""
    var VPSupportHardware: String = ""
    var HDRCapabilities: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_playback_specification)

        // Must run first: the probes write to lateinit views assigned here, and touching one
        // before assignment throws UninitializedPropertyAccessException.
        initViews()

        getDataDRM()
        maximumPlayback()
        getSupportHardwareCode()

        HDRCapabilities()
    }

    /**
     * Sends the toolbar's up arrow through onBackPressed so it plays the same exit animation as
     * the back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    override fun onDestroy() {
        // Releases the DRM session opened in getDataDRM, then clears the field so a second release
        // cannot happen.
        widevineDrm?.release()
        widevineDrm = null
        super.onDestroy()
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.mb_playback_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mToolbar.title = getString(R.string.playback_specification)


        mWidevineTextiew = findViewById(R.id.mb_widevine_textiew)
        mVersionTextiew = findViewById(R.id.mb_version_textiew)
        mSystemIDTextiew = findViewById(R.id.mb_system_id_textiew)
        mMaximumPlaybackTextiew = findViewById(R.id.mb_maximum_playback_textiew)
        mSupportedHardwareTextiew = findViewById(R.id.mb_supported_hardware_textiew)
        mHDRCapabilitiesTextiew = findViewById(R.id.mb_HDR_capabilities_textiew)

        mHelpCenterButton = findViewById(R.id.mb_help_center_button)
        // Opens MBWebViewActivity with the help page URL under its kUrl extra, using an enter
        // animation paired with the back animation.
        mHelpCenterButton.setOnClickListener {
            val mbWebViewActivityIntent = Intent(this@MBPlaybackSpecificationActivity, MBWebViewActivity::class.java)
            mbWebViewActivityIntent.putExtra(MBWebViewActivity.kUrl, "https://www.streaming.example/faq?apps=y")
            startActivity(mbWebViewActivityIntent)
            overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
        }
    }

    private fun getDataDRM() {
        widevineDrm = getMediaDrm(WIDEVINE_UUID)
        if (widevineDrm != null) {
            DrmInfo(widevineDrm!!)
        }
    }

    /**
     * Checks scheme support before constructing, and returns null rather than throwing when the
     * constructor fails with a MediaDrmException or RuntimeException.
     */
    private fun getMediaDrm(uuid: UUID): MediaDrm? {
        var cryptoSupported: Boolean? = null
        var widevineDrm_: MediaDrm? = null
        cryptoSupported = MediaDrm.isCryptoSchemeSupported(uuid)
        if (cryptoSupported) {
            try {
                widevineDrm_ = MediaDrm(uuid)
            } catch (e: MediaDrmException) {
            } catch (e: RuntimeException) {
            }
        }
        return widevineDrm_
    }

    /**
     * Returns null when the property read throws, so one unreadable property does not stop the
     * other from being shown.
     */
    private fun getPropertyString(mediaDrm: MediaDrm, key: String): String? {
        try {
            return mediaDrm.getPropertyString(key)
        } catch (e: MediaDrmException) {
        } catch (e: RuntimeException) {
        }
        return null
    }

    private fun DrmInfo(mediaDrm: MediaDrm) {
        // Each value is appended after its label, so a missing property is appended as the text
        // null.
        val securityLevelWidevine = getPropertyString(mediaDrm, "securityLevel")
        val version = getPropertyString(mediaDrm, "version")
        mWidevineTextiew.text = getString(R.string.widevine) + ": " + securityLevelWidevine
        mVersionTextiew.text = getString(R.string.device_version) + ": " + version
    }

    private fun maximumPlayback() {
        try {
            // Uses the height of the back camera's highest-quality recording profile; for example
            // 1080 gives "Full HD" and 1200 gives "1200p".
            when (val height = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH).videoFrameHeight) {
                720 -> {
                    maximum = "HD"
                }
                1080 -> {
                    maximum = "Full HD"
                }
                1440 -> {
                    maximum = "QHD"
                }
                2160 -> {
                    maximum = "UHD"
                }
                else -> maximum = "${height}p"
            }
            mMaximumPlaybackTextiew.text = getString(R.string.maximum_playback) + ":\n" + maximum
        } catch (e: Exception) {
            // Any failure, such as no camera profile, blanks the line instead of leaving a stale
            // label.
            mMaximumPlaybackTextiew.text = ""
        }

    }

    private fun getSupportHardwareCode() {
        var hevc = 0
        var avc = 0
        var vp8 = 0
        var vp9 = 0
        val mMediaCodecList = MediaCodecList(MediaCodecList.REGULAR_CODECS)
        for (codecInfo in mMediaCodecList.codecInfos) {
            // Only encoders are checked; a type counts once any encoder lists it, compared without
            // regard to case.
            if (codecInfo.isEncoder) {
                val supportedTypes = codecInfo.supportedTypes
                for (j in supportedTypes.indices) {
                    if (supportedTypes[j].equals("video/hevc", ignoreCase = true)) {
                        hevc = 1
                    }
                    if (supportedTypes[j].equals("video/avc", ignoreCase = true)) {
                        avc = 1
                    }
                    if (supportedTypes[j].equals("video/x-vnd.on2.vp8", ignoreCase = true)) {
                        vp8 = 1
                    }
                    if (supportedTypes[j].equals("video/x-vnd.on2.vp9", ignoreCase = true)) {
                        vp9 = 1
                    }
                }
            }
        }
        if (avc == 1) {
            AVCSupportHardware = "\nAVC"
        }
        // Runs after the AVC check, so when both are found the HEVC text replaces the AVC text;
        // VP9 takes precedence over VP8 in the same way.
        if (hevc == 1) {
            AVCSupportHardware = "\n" + getString(R.string.AVCHigh)
        }

        if (vp8 == 1) {
            VPSupportHardware = "\nVP8"
        }
        if (vp9 == 1) {
            VPSupportHardware = "\n" + getString(R.string.VP9)
        }

        // Each part starts with a newline, so every found family sits on its own line under the
        // label.
        mSupportedHardwareTextiew.text = getString(R.string.supported_hardware) + ":" + AVCSupportHardware + VPSupportHardware
    }


    private fun HDRCapabilities() {
        try {
            val hdrCapabilities = windowManager.defaultDisplay.hdrCapabilities
            val supportedHdrTypes = hdrCapabilities.supportedHdrTypes
            // Starts as the none text; the loop overwrites it, so the last HDR10 or HLG entry in
            // array order wins and other types change nothing.
            HDRCapabilities = getString(R.string.none)
            for (i in supportedHdrTypes.indices) {
                if (supportedHdrTypes[i] == 2) {
                    HDRCapabilities = "HDR 10 - HEVC"
                }
                if (supportedHdrTypes[i] == 3) {
                    HDRCapabilities = "HLG - HEVC"
                }
            }

            mHDRCapabilitiesTextiew.text = getString(R.string.HDR_capabilities) + ":\n" + HDRCapabilities
        } catch (e: Exception) {
            mHDRCapabilitiesTextiew.text = ""
        }
    }
}
