/*
 * Turns touches on a view into vertical drag velocities for a delegate. A VelocityTracker is
 * obtained on touch down, fed on each move and recycled on release, so a velocity is reported only
 * for moves after a down. Down, up and move are consumed and all other actions return false.
 */
package com.misazo.activity.mobile.ui.customui

import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View

class SliderTouchListener : View.OnTouchListener {
    /**
     * Non-null only between a down and an up. A move with no tracker is still consumed but reports
     * nothing.
     */
    private var mVelocityTracker: VelocityTracker? = null
    var delegate: SliderTouchListenerDelegate

    constructor(delegate: SliderTouchListenerDelegate) {
        this.delegate = delegate
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val justTouched: Boolean
        val justReleased: Boolean
        val markedForDrag: Boolean
        var consumed = true
        // A missing event is handled like a touch down
        if (event != null) {
            justTouched = event.actionMasked == MotionEvent.ACTION_DOWN
        } else {
            justTouched = true
        }

        if (event != null) {
            justReleased = event.actionMasked == MotionEvent.ACTION_UP
        } else {
            justReleased = false
        }

        if (event != null) {
            markedForDrag = event.actionMasked == MotionEvent.ACTION_MOVE
        } else {
            markedForDrag = false
        }

        // Track the velocity
        if (justTouched) {
            // Drops samples left from a gesture whose up never arrived.
            mVelocityTracker?.clear()

            mVelocityTracker = mVelocityTracker ?: VelocityTracker.obtain()
            mVelocityTracker?.addMovement(event)
        } else if (justReleased) {
            mVelocityTracker?.recycle()
            mVelocityTracker = null
        } else if (markedForDrag && mVelocityTracker != null) {
            // For a plain move actionIndex is 0, so this is the first pointer.
            val pointerId = event?.getPointerId(event.actionIndex) ?: 0
            with(mVelocityTracker) {
                this?.addMovement(event)
                // Units of 1000 give pixels per second.
                this?.computeCurrentVelocity(1000)
                // The sign is flipped, so an upward finger at 500 px/s reaches the delegate as
                // 500.
                delegate.onTouchDrag(view, -this?.getYVelocity(pointerId)!!)
            }
        } else if (!markedForDrag) {
            // Other actions are not consumed
            consumed = false
        }

        return consumed
    }
}
