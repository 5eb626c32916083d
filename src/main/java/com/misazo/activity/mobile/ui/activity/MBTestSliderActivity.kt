/*
 * Full-screen test screen that plays a stream while two touch pads adjust screen brightness and
 * media volume. SliderTouchListener reports each drag to onTouchDrag with the touched view and a
 * vertical velocity; the matching level is updated, clamped to 0..1 and passed to
 * setScreenBrightness or setVolume. Each setter writes the level to the window or the
 * AudioManager, shows it with two decimals and resizes a bar to that fraction of its container.
 * The player is built on every resume and released on pause or stop.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.customui.SliderTouchListener
import com.misazo.activity.mobile.ui.customui.SliderTouchListenerDelegate
import com.misazo.activity.util.ViewUtil
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import timber.log.Timber

/**
 * Acts as the delegate for both pad listeners, so onTouchDrag tells the pads apart by comparing
 * the view it receives.
 */
class MBTestSliderActivity : AppCompatActivity() ,
    SliderTouchListenerDelegate{

    private lateinit var mSlidePadLeft : View
    private lateinit var mProgressBarLeft : View
    private lateinit var mProgressBarLeftLayout : ConstraintLayout
    private lateinit var mProgressBarRight : View
    private lateinit var mProgressBarRightLayout : ConstraintLayout

    private lateinit var mSlidePadRight : View
    private lateinit var mBrightnessTextView: TextView
    private lateinit var mVolumeTextView: TextView

    private lateinit var mPlayerView: PlayerView
    /**
     * Stays null between releasePlayer and the next setupPlayer.
     */
    private var mPlayer: SimpleExoPlayer? = null

    private var mStreamUrl = "https://multiplatform-f.akamaihd.net/i/multi/will/bunny/big_buck_bunny_,640x360_400,640x360_700,640x360_1000,950x540_1500,.f4v.csmil/master.m3u8"

    /**
     * Cached levels in the range 0..1; the setters below store each value they apply, so the next
     * drag continues from it.
     */
    private var mCurrentSoundVolume: Float = 1.0F
    private var mCurrentBrightnessFloat: Float = 1.0F
    /**
     * Scales drag velocity into a level change: a yVelocity of 2000 moves a level by 0.1.
     */
    val sensitivity: Float = 0.00005F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_test_slider)

        initView()
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)
        setupPlayer()
    }

    /**
     * Both onPause and onStop release the player; the second call finds mPlayer already null and
     * does nothing.
     */
    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onPause() {
        super.onPause()
        releasePlayer()
    }

    fun initView() {
        mSlidePadLeft = findViewById(R.id.mb_test_slider_left)
        mSlidePadRight = findViewById(R.id.mb_test_slider_right)

        mProgressBarLeft = findViewById(R.id.mb_test_progress_left)
        mProgressBarLeftLayout = findViewById(R.id.mb_test_progress_left_layout)
        // Clips the bar inside to the layout's outline, so it follows the container's shape as it
        // grows.
        mProgressBarLeftLayout.clipToOutline = true

        mProgressBarRight = findViewById(R.id.mb_test_progress_right)
        mProgressBarRightLayout = findViewById(R.id.mb_test_progress_right_layout)
        mProgressBarRightLayout.clipToOutline = true

        mVolumeTextView = findViewById(R.id.mb_test_volume_text_view)
        mBrightnessTextView = findViewById(R.id.mb_test_brigtness_text_view)

        val leftTouchListener = SliderTouchListener(this)
        val rightTouchListener = SliderTouchListener(this)

        mSlidePadLeft.setOnTouchListener(leftTouchListener)
        mSlidePadRight.setOnTouchListener(rightTouchListener)

        // Reads the current system levels and reapplies them, so the text and bars start out
        // matching them; this must follow the lookups above because the setters use those views.
        mCurrentBrightnessFloat = getScreenBrightness()
        mCurrentSoundVolume = getCurrentVolume()
        setScreenBrightness(mCurrentBrightnessFloat)
        setVolume(mCurrentSoundVolume)
        mPlayerView = findViewById(R.id.mb_test_player_view)

    }

    override fun onTouchDrag(view: View?, yVelocity: Float) {
        // Example: brightness 0.5 and yVelocity 4000 give 0.5 + 0.2 = 0.7; a result below 0 or
        // above 1 is clamped to that bound.
        if (view == mSlidePadLeft) {
            mCurrentBrightnessFloat = mCurrentBrightnessFloat + (sensitivity * yVelocity)
            if (mCurrentBrightnessFloat < 0F) {
                mCurrentBrightnessFloat = 0F
            }
            if (mCurrentBrightnessFloat > 1F) {
                mCurrentBrightnessFloat = 1F
            }
            setScreenBrightness(mCurrentBrightnessFloat)
        } else if (view == mSlidePadRight) {
            mCurrentSoundVolume = mCurrentSoundVolume + (yVelocity * sensitivity)
            if (mCurrentSoundVolume < 0F) {
                mCurrentSoundVolume = 0F
            }
            if (mCurrentSoundVolume > 1F) {
                mCurrentSoundVolume = 1F
            }
            setVolume(mCurrentSoundVolume)
        } else {
            Timber.d("unknown view")
        }
    }

    // accepts value from 0 - 1
    private fun setVolume(value: Float) {
        mCurrentSoundVolume = value
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Converts the fraction to a stream index, truncating: with a maximum of 15, a value of
        // 0.5 gives 7.5, which becomes 7.
        val adjustMaxVolume = (maxVolumn * value).toInt()
        mVolumeTextView.text = String.format("%.2f", value)
        Timber.d("setting volume : $value , adjusted : $adjustMaxVolume")
        // Flags of 0 change the volume without showing the system volume UI or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, adjustMaxVolume, 0)

        val constraintSet = ConstraintSet()
        constraintSet.clone(mProgressBarRightLayout)
        // Sets the right bar's height to this fraction of its container's height.
        constraintSet.constrainPercentHeight(R.id.mb_test_progress_right, value)
        constraintSet.applyTo(mProgressBarRightLayout)
    }

    // accepts value from 0 - 1
    private fun setScreenBrightness(value: Float) {
        mCurrentBrightnessFloat = value
        mBrightnessTextView.text = String.format("%.2f", value)
        val layoutParams = window.attributes
        // Overrides brightness for this window only; the system brightness setting is left
        // unchanged.
        layoutParams.screenBrightness = value
        window.attributes = layoutParams

        val constraintSet = ConstraintSet()
        constraintSet.clone(mProgressBarLeftLayout)
        constraintSet.constrainPercentHeight(R.id.mb_test_progress_left, value)
        constraintSet.applyTo(mProgressBarLeftLayout)
    }

    /**
     * @return screen brigthness from 0 - 1
     */
    private fun getScreenBrightness(): Float {
        val currentBrightnessFloat = window.attributes.screenBrightness

        // A negative value means the window has no brightness override and follows the system
        // setting; that case is treated as full brightness.
        if (currentBrightnessFloat < 0) {
            return 1.0f
        } else {
            return currentBrightnessFloat
        }
    }

    private fun getCurrentVolume(): Float {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val minVol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        } else {
            0
        }

        // Example: index 7 of a maximum of 15 gives about 0.47.
        val adjustedVolume = currentVol.toFloat() / maxVolume.toFloat()
        Timber.d("current volume Int : $currentVol , adjusted value : $adjustedVolume")
        return adjustedVolume
    }

    private fun setupPlayer() {
        // Releases any player still held, so calling this on every resume never keeps two players
        // at once.
        releasePlayer()

        mPlayer = SimpleExoPlayer.Builder(this).build()
        mPlayerView.player = mPlayer
        mPlayerView.controllerAutoShow = false
        // Controls appear only on tap and hide after 2000 ms.
        mPlayerView.controllerShowTimeoutMs = 2000
        val streamUri = Uri.parse(mStreamUrl)
        val mediaSource = buildMediaSource(streamUri)
        // Playback starts as soon as preparation has buffered enough.
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }

    private fun releasePlayer() {
        if ( mPlayer != null) {
            mPlayer?.release()
            mPlayer = null
        }
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        val userAgent = Config.getInstance(this).userAgent
        val mediaDataSourceFactory = DefaultDataSourceFactory(
            this,
            userAgent
        )
        // Picks HLS for any URI whose text contains "m3u8" and DASH for everything else; the match
        // can occur anywhere in the URI.
        return if (uri.toString().contains("m3u8")) {
            HlsMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        } else {
            DashMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        }
    }



}
