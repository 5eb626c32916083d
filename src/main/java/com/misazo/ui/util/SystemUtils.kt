/*
 * Gathers window, audio, Play services and intent helpers as extension functions on Activity,
 * Context and Intent inside one object. Each helper reads or writes platform state directly and
 * keeps nothing between calls. Several helpers branch on the SDK level to choose the current
 * platform call or its deprecated predecessor. All of the volume helpers act on the music stream,
 * and two plain functions forward to the extensions for callers that pass a context or a possibly
 * null activity.
 */
package com.misazo.ui.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Build
import android.os.Parcelable
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object SystemUtils {
    fun Activity.immersiveMode() {
        // The legacy systemUiVisibility flags are used only on API 30; every other level takes the
        // insets controller branch.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            with(this@immersiveMode) {
                window.decorView.apply {
                    systemUiVisibility =
                        (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
                }
            }
        } else {
            // The bars reappear briefly on a swipe, and the listener hides them again each time
            // insets are dispatched before letting the view apply the insets as usual.
            val windowInsetsController =
                WindowCompat.getInsetsController(window, window.decorView)
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            // set an listener for changes in the WindowInsets
            ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
                // hide the system bars
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                // call the default implementation so the view applies the insets
                ViewCompat.onApplyWindowInsets(view, windowInsets)
            }
        }
    }

    fun Activity.getScreenBrightness(): Float {
        var brightnessValue = window.attributes.screenBrightness
        // A negative value, for example -1.0, means the window follows the system brightness, so
        // 0.5 is reported instead as a midpoint of the 0 to 1 scale.
        if (brightnessValue < 0)
            brightnessValue = 0.5f

        return brightnessValue
    }

    fun Activity.setScreenBrightness(brightnessValue: Float) {
        val layoutParams = window.attributes
        // The attributes must be assigned back to the window for the new brightness to take
        // effect.
        layoutParams.screenBrightness = brightnessValue
        window.attributes = layoutParams
    }

    fun Context.getStreamMaxVolume(): Int {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun Context.getStreamMinVolume(): Int {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var minVolume = 0
        // Before API 28 there is no query for the minimum, so 0 is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            minVolume = audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC)
        }
        return minVolume
    }

    fun Context.getStreamVolume(): Int {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun Context.setStreamVolume(volume: Int) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Flags of 0 change the volume without showing the system volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    fun Activity.isGooglePlayServicesAvailable(): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        // Any result other than SUCCESS, such as a missing or outdated install, gives false.
        return googleApiAvailability.isGooglePlayServicesAvailable(applicationContext) == ConnectionResult.SUCCESS
    }

    fun Activity.overrideTransition(
        enterAnim: Int,
        exitAnim: Int,
        overrideTransitionClose: Boolean = false
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // API 34 and later pass 1 as the transition type when overrideTransitionClose is true
            // and 0 otherwise; older levels ignore that flag.
            overrideActivityTransition(if (overrideTransitionClose) 1 else 0, enterAnim, exitAnim)
        } else {
            @Suppress("DEPRECATION") overridePendingTransition(enterAnim, exitAnim)
        }
    }

    /** The stream volume for callers that pass the context. */
    @JvmName("streamVolumeOf")
    fun getStreamVolume(context: Context) = context.getStreamVolume()

    /** The same transition for callers that pass the activity, as most screens call it. */
    fun overrideTransition(activity: Activity?, enterAnim: Int, exitAnim: Int, overrideTransitionClose: Boolean = false) =
        activity?.overrideTransition(enterAnim, exitAnim, overrideTransitionClose)

    fun <T: Parcelable> Intent.getModelExtra(key: String, classOfT: Class<T>): T? {
        // The class argument is used only on API 33 and later. Older levels read the untyped
        // extra, and both paths return null when the key is absent.
        val model: T? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableExtra(key, classOfT)
        } else {
            @Suppress("DEPRECATION") getParcelableExtra(key)
        }
        return model
    }
}
