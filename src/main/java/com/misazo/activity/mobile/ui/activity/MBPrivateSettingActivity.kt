/*
 * Backs a hidden settings screen that shows the user agent and bearer token from Config,
 * subscribes to a push test topic, opens the stream diagnostic screen and edits two fast-track
 * debug values in Config. Each fast-track button writes to Config first and then re-renders its
 * label by reading Config back, so a label shows what was stored rather than which button was
 * pressed.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.databinding.ActivityMbPrivateSettingBinding
import com.misazo.activity.util.AESEncryption
import com.misazo.ui.base.BaseActivity
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging

import timber.log.Timber

class MBPrivateSettingActivity : BaseActivity() {

    private val binding by lazy {
        ActivityMbPrivateSettingBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        binding.mbPrivateSettingVersionTextview.text = Config.getInstance(this).userAgent
        binding.mbPrivateSettingAuthTextview.text =
            "Auth : Bearer ${Config.getInstance(this).accessToken}"
        binding.mbPrivateSettingSubscribePushTest.setOnClickListener { subscribeTestPush() }
        binding.mbPrivateSettingStreamDiagnosticButton.setOnClickListener {
            val intent = Intent(this, MBPrivateStreamDiagnosticActivity::class.java)
            startActivity(intent)
            // Called right after startActivity, so the slide-in and scale-down animations apply to
            // this transition.
            overridePendingTransition(
                R.anim.slide_in_enter,
                R.anim.scale_down
            )
        }

        binding.mbPrivateEnableFastTrackTestButton.setOnClickListener {
            Config.getInstanceRef().isFastTrackTestEnable = true
            refreshFastTrack()
        }
        binding.mbPrivateDisableFastTrackTestButton.setOnClickListener {
            Config.getInstanceRef().isFastTrackTestEnable = false
            refreshFastTrack()
        }

        binding.mbPrivateFastTrackForceFail0Button.setOnClickListener {
            Config.getInstanceRef().debugFastTrackForceFailCount = 0
            renderForceFailFastTrack()
        }

        binding.mbPrivateFastTrackForceFail3Button.setOnClickListener {
            val config = Config.getInstanceRef()
            // Adds to the current count instead of setting it, so pressing twice from 0 gives 3
            // and then 6; the 0 button resets it.
            config.debugFastTrackForceFailCount = config.debugFastTrackForceFailCount + 3
            renderForceFailFastTrack()
        }

        binding.mbPrivateFastTrackTestDecryptButton.setOnClickListener { testDecryption() }

        // Renders both labels once at start so they show values already stored in Config before
        // any button is pressed.
        refreshFastTrack()
        renderForceFailFastTrack()
    }

    private fun subscribeTestPush() {
        Timber.d("Subscribe test222")
        Firebase.messaging.subscribeToTopic("test222")
            .addOnCompleteListener { task ->
                var msg = "push subscribed"
                // Any unsuccessful task, whatever the cause, replaces the success message with the
                // failure one.
                if (!task.isSuccessful) {
                    msg = "PUsh sub failed"
                }
                Timber.d(msg)
                Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show()
            }
    }

    private fun refreshFastTrack() {
        // The text and color come only from the stored flag: primaryColor for enabled, red for
        // disabled.
        if (Config.getInstanceRef().isFastTrackTestEnable) {
            binding.mbPrivateFastTrackBoolTextView.text = "ENABLED"
            binding.mbPrivateFastTrackBoolTextView.setTextColor(resources.getColor(R.color.primaryColor))
        } else {
            binding.mbPrivateFastTrackBoolTextView.text = "DISABLED"
            binding.mbPrivateFastTrackBoolTextView.setTextColor(resources.getColor(R.color.red))
        }
    }

    private fun renderForceFailFastTrack() {
        binding.mbPrivateFastTrackForceFailCountTextView.text =
            Config.getInstance(this).debugFastTrackForceFailCount.toString()
    }

    /**
     * Calls encryptInappAccountId on each sample, from one digit up to ten digits plus a word and
     * a non-ASCII string, reading randomIV again for each; the results are neither kept nor shown.
     */
    private fun testDecryption() {
        val input = arrayOf(
            "1",
            "12",
            "123",
            "1234",
            "12345",
            "123456",
            "1234567",
            "12345678",
            "123456789",
            "1234567890",
            "test",
            "แมว"
        )

        for (i in input.indices) {
            val iv = AESEncryption.randomIV
            AESEncryption.encryptInappAccountId(input[i], iv)
        }
    }

}
