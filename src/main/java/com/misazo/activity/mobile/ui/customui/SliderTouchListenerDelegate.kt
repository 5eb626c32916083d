package com.misazo.activity.mobile.ui.customui

import android.view.View

/** What SliderTouchListener tells the screen that owns it. */
interface SliderTouchListenerDelegate {
    fun onTouchDrag(view: View?, yVelocity: Float)
}
