/*
 * Groups view helpers shared by many screens. Every background helper builds a GradientDrawable
 * through shape, with the corner radius given in dp and an optional stroke. Most focus helpers set
 * the look for the current focus at once and then install a focus listener that follows later
 * changes. The loading overlay is found by its tag, so show adds at most one overlay and hide
 * removes it.
 */
package com.misazo.activity.util

import android.animation.AnimatorInflater
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.misazo.activity.R

/** View helpers: rounded and focus-coloured backgrounds, the loading overlay, full screen, small animations. */
object ViewUtil {
    /**
     * show and hide both look up the overlay inside the content frame by this tag.
     */
    private const val LOADING_TAG = "monomax_loading_overlay"

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
     */
    fun convertDPToPixel(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    /**
     * The radius is scaled by density but not rounded. A stroke is added only when a colour
     * resource other than 0 and a positive width are both given, and its width is converted from
     * dp.
     */
    private fun shape(context: Context, radius: Float, colorRes: Int, strokeColorRes: Int = 0, strokeWidth: Int = 0) =
        GradientDrawable().apply {
            cornerRadius = radius * context.resources.displayMetrics.density
            setColor(ContextCompat.getColor(context, colorRes))
            if (strokeColorRes != 0 && strokeWidth > 0) {
                setStroke(convertDPToPixel(context, strokeWidth), ContextCompat.getColor(context, strokeColorRes))
            }
        }

    /**
     * Waits on a worker thread for every network-check probe to finish and post its icons, then
     * says whether all hosts answered (a failed probe leaves its disconnection icon visible) and
     * lets the check run again.
     */
    fun showNetworkCheckResult(activity: Activity, probes: List<Thread>, disconnectionIcons: List<View>, resultText: TextView, button: TextView) {
        // The joins run on a worker thread so the main thread is not blocked, and the views are
        // changed only inside runOnUiThread.
        Thread {
            probes.forEach { it.join() }
            activity.runOnUiThread {
                // Every icon must be INVISIBLE; an icon left VISIBLE or GONE counts as a failed
                // host. An empty icon list counts as connected.
                val connected = disconnectionIcons.all { it.visibility == View.INVISIBLE }
                resultText.text = activity.getString(if (connected) R.string.internet_successful else R.string.no_internet_notification)
                button.text = activity.getString(R.string.test_again)
                button.isEnabled = true
            }
        }.start()
    }

    fun setRediusForView(view: View, context: Context, radius: Float, colorRes: Int) {
        view.background = shape(context, radius, colorRes)
    }

    fun setStrokeRadiusForView(view: View, context: Context, radius: Float, colorRes: Int, strokeColorRes: Int, strokeWidth: Int) {
        view.background = shape(context, radius, colorRes, strokeColorRes, strokeWidth)
    }

    /** The background takes focusColorRes while the view has focus, colorRes otherwise. */
    fun setFocusColorForView(view: View, context: Context, colorRes: Int, focusColorRes: Int) {
        // Colouring from hasFocus first makes the view right before any focus change arrives.
        view.setBackgroundColor(ContextCompat.getColor(context, if (view.hasFocus()) focusColorRes else colorRes))
        // This replaces any focus listener the view already had.
        view.setOnFocusChangeListener { v, hasFocus ->
            v.setBackgroundColor(ContextCompat.getColor(context, if (hasFocus) focusColorRes else colorRes))
        }
    }

    fun setFocusColorForTextView(textView: TextView, context: Context) {
        // Unlike setFocusColorForView, this leaves the current text colour alone until the first
        // focus change.
        textView.setOnFocusChangeListener { v, hasFocus ->
            (v as TextView).setTextColor(ContextCompat.getColor(context, if (hasFocus) R.color.primaryColor else R.color.white))
        }
    }

    fun setFocusColorAndRediusAndStrokeForView(view: View, context: Context, colorRes: Int, focusColorRes: Int, radius: Float,
                                               strokeColorRes: Int, focusStrokeColorRes: Int, strokeWidth: Int, focusStrokeWidth: Int) {
        // A new drawable is built on every focus change; none is reused.
        fun apply(hasFocus: Boolean) {
            view.background = if (hasFocus) shape(context, radius, focusColorRes, focusStrokeColorRes, focusStrokeWidth)
            else shape(context, radius, colorRes, strokeColorRes, strokeWidth)
        }
        apply(view.hasFocus())
        view.setOnFocusChangeListener { _, hasFocus -> apply(hasFocus) }
    }

    fun setFocusColorAndRadiusAndStrokeForView(view: View, context: Context, colorRes: Int, focusColorRes: Int, radius: Float,
                                               strokeColorRes: Int, focusStrokeColorRes: Int, strokeWidth: Int, focusStrokeWidth: Int) =
        setFocusColorAndRediusAndStrokeForView(view, context, colorRes, focusColorRes, radius, strokeColorRes, focusStrokeColorRes, strokeWidth, focusStrokeWidth)

    fun setImageViewTint(context: Context, imageView: ImageView, colorRes: Int) {
        // SRC_IN paints the colour only over the image's opaque pixels, so its shape is kept.
        imageView.setColorFilter(ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN)
    }

    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /** A short sideways shake that tells the field's input was refused. */
    fun shakeView(context: Context, view: View) {
        // The shake moves 10 dp sideways. A repeat count of 4 in reverse mode gives five 60 ms
        // legs, 300 ms in all. fillAfter is not set, so the view is back in its place at the end.
        view.startAnimation(TranslateAnimation(0f, 10f * context.resources.displayMetrics.density, 0f, 0f).apply {
            duration = 60
            repeatCount = 4
            repeatMode = android.view.animation.Animation.REVERSE
        })
    }

    fun animateRevealView(context: Context, view: View?) {
        // A null view is ignored.
        view ?: return
        AnimatorInflater.loadAnimator(context, R.animator.scale_reveal).apply {
            setTarget(view)
            start()
        }
    }

    fun animateVisibility(view: View, visible: Boolean) {
        view.startAnimation(AnimationUtils.loadAnimation(view.context, if (visible) R.anim.fade_in else R.anim.fade_out))
        // The visibility changes at once, when the animation starts rather than when it ends.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun hideKeyboard(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun performHapticOnActivity(activity: Activity) {
        activity.window.decorView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    @Suppress("DEPRECATION")
    fun setFullScreenForActivity(activity: Activity) {
        // Sticky immersive mode hides both bars; a swipe shows them briefly. The content is laid
        // out as if the bars were absent.
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    /** The window's background becomes the app's dark blue behind the screen's own views. */
    fun setBlurBGForActivity(activity: Activity) {
        activity.window.setBackgroundDrawableResource(R.color.new_design_bg_blue)
    }

    /** A spinner over the whole screen that also takes the touches, until hideLoadingProgressViewForActivity. */
    fun showLoadingProgressViewForActivity(activity: Activity) {
        // Without a content frame, nothing is shown.
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Returns early when an overlay already exists, so repeated calls never stack a second
        // one.
        if (content.findViewWithTag<View>(LOADING_TAG) != null) return
        val overlay = FrameLayout(activity).apply {
            tag = LOADING_TAG
            // Being clickable stops touches here instead of letting them reach the views below.
            isClickable = true
            setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent_black))
            addView(ProgressBar(activity), FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        content.addView(overlay, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun hideLoadingProgressViewForActivity(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Does nothing when no overlay is shown.
        content.findViewWithTag<View>(LOADING_TAG)?.let { content.removeView(it) }
    }
}
