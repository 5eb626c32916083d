/*
 * Builds rounded GradientDrawable backgrounds with a fill and a stroke, resolving the color
 * resource IDs through the given activity. One helper applies a fixed inactive style at once. The
 * other installs a focus listener that rebuilds the background on every focus change and hides the
 * soft keyboard when focus arrives.
 */
package com.misazo.ui.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

object ViewUtil {
    /**
     * The stroke width is in pixels, and both colors are resource IDs rather than color values.
     */
    fun setStrokeRadiusForView(
        view: View,
        activity: Activity,
        radius: Float,
        inActiveColor: Int,
        inActiveStrokeColor: Int,
        inActiveStrokeValue: Int
    ) {
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius
        drawable.setStroke(inActiveStrokeValue, ContextCompat.getColor(activity, inActiveStrokeColor))
        drawable.setColor(ContextCompat.getColor(activity, inActiveColor))
        view.background = drawable
    }
    fun setFocusColorAndRadiusAndStrokeForView(
        view: View,
        activity: Activity,
        inActiveColor: Int,
        activeColor: Int,
        radius: Float,
        inActiveStrokeColor: Int,
        activeStrokeColor: Int,
        inActiveStrokeValue: Int,
        activeStrokeValue: Int
    ) {
        // The background is set only when focus changes, so the view keeps its existing background
        // until then. This call also replaces any focus listener already set on the view.
        view.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val drawable = GradientDrawable()
                drawable.cornerRadius = radius
                drawable.setColor(ContextCompat.getColor(activity, activeColor))
                drawable.setStroke(activeStrokeValue, ContextCompat.getColor(activity, activeStrokeColor))
                view.background = drawable

                // The safe cast skips hiding the keyboard when no input method service is
                // returned.
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(v.windowToken, 0)
            } else {
                val drawable = GradientDrawable()
                drawable.cornerRadius = radius
                drawable.setColor(ContextCompat.getColor(activity, inActiveColor))
                drawable.setStroke(inActiveStrokeValue, ContextCompat.getColor(activity, inActiveStrokeColor))
                view.background = drawable
            }
        }
    }
}
