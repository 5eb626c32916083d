/*
 * Drives the player activity on behalf of the watermark controller. It hides overlays by schedule
 * id, builds a watermark ImageView sized to the player view for each new overlay bitmap, and on
 * termination shows the order-prompt overlay and an account-suspended dialog. View changes are
 * launched in the activity's lifecycleScope, so they run after the callback returns and are
 * dropped once that scope ends. New watermarks are stored in activity.overlays under the same
 * schedule id that hideOverlay later receives.
 */
package com.misazo.player.presentation.tv.player

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.misazo.data.network.model.ActionButtonData
import com.misazo.data.network.model.ActionData
import com.misazo.data.network.model.ErrorData
import com.misazo.player.R
import com.misazo.player.presentation.watermark.WatermarkControllerCallback
import com.misazo.ui.xml.TVMessageDialogFragment
import kotlinx.coroutines.launch
import timber.log.Timber

class TVMonomaxPlayerWatermarkCallback(
    private val activity: TVMonomaxPlayerActivity
) : WatermarkControllerCallback{
    override fun hideOverlay(scheduleId: Int) {
        activity.lifecycleScope.launch {
            activity.hideOverlay(scheduleId)
        }
    }

    override fun showOverlay(
        scheduleId: Int,
        overlay: Bitmap?,
        visibilityRatio: Float
    ) {
        // Logs the raw view size before the fallback below, so it shows 0 while the view is not
        // yet laid out.
        Timber.tag("ASiD")
            .d("Showing overlay $scheduleId at height ${activity.playerView.height} and width ${activity.playerView.width}.")
        // Fall back to a 1920x1080 frame while the player view has not been laid out yet
        val targetHeight = if (activity.playerView.height > 0){
            activity.playerView.height
        }else 1080
        val targetWidth = if (activity.playerView.width > 0){
            activity.playerView.width
        }else 1920
        val watermark = ImageView(activity).apply {
            maxHeight = targetHeight
            maxWidth = targetWidth
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The player view's layout params object is assigned directly, so the watermark is
            // laid out with the same size rules as the player.
            layoutParams = activity.playerView.layoutParams
            // createScaledBitmap stretches the bitmap to exactly the target size without keeping
            // its aspect ratio. For example, a 400x100 bitmap over a 1920x1080 view becomes
            // 1920x1080. A null overlay still produces an empty ImageView, which is stored and
            // shown.
            overlay?.let {
                setImageBitmap(
                    Bitmap.createScaledBitmap(
                        it, targetWidth,
                        targetHeight,
                        false
                    )
                )
            }
        }
        activity.apply {
            // An earlier watermark stored under the same schedule id is overwritten here.
            overlays[scheduleId] = watermark
            lifecycleScope.launch {
                showOverlay(watermark)
            }
        }
    }

    override fun onTerminate() {
        activity.lifecycleScope.launch {
            activity.showOverlay(activity.orderPromptOverlay)
        }
        // FragmentManager throws if a dialog is shown after state is saved, so the dialog is
        // skipped in that case. The order-prompt overlay above is still queued regardless.
        if (!activity.isFinishing && !activity.isDestroyed && !activity.supportFragmentManager.isStateSaved){
            val data = ErrorData(
                0,
                message = activity.getString(R.string.account_suspended_message),
                title = activity.getString(R.string.account_suspended_title),
                action = ActionData(
                    cta1 = ActionButtonData(
                        label = activity.getString(R.string.acknowledge_ok), deeplink = "finish"
                    ),
                    null
                )
            )
            // The tag names the dialog inside the activity's fragment manager.
            TVMessageDialogFragment("sport", false, data)
                .show(activity.supportFragmentManager, "TVMessageDialogFragment")
        }
    }

}
