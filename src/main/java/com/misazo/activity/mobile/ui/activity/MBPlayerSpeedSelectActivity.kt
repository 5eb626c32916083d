/*
 * Lets the user choose a playback speed from a list, then apply it to the shared Config or cancel.
 * The pending choice starts from Config.instanceRef.playbackSpeed and stays in the activity until
 * Apply writes it back. The adapter receives the activity and reports taps through
 * onSpeedSelected, which stores the speed and refreshes the list. Each button sets a result and
 * finishes with a fade, and full-screen mode is reapplied on resume and whenever focus returns.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBPlaybackSpeedAdapter
import com.misazo.activity.mobile.ui.adapter.MBPlaybackSpeedAdapterDelegate
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class MBPlayerSpeedSelectActivity : AppCompatActivity(), MBPlaybackSpeedAdapterDelegate {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mApplyButton: Button
    private lateinit var mCancelButton: Button
    /**
     * Pending choice, read once when the activity is built. Config itself changes only when Apply
     * is pressed.
     */
    private var mSelectedSpeed = Config.instanceRef.playbackSpeed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player_speed_select)

        mCancelButton = findViewById(R.id.mb_player_speed_select_cancel_button)
        mCancelButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        mApplyButton = findViewById(R.id.mb_player_speed_select_apply_button)
        mApplyButton.setOnClickListener {
            Timber.d("Setting playback speed to $mSelectedSpeed")
            // This is the only write to Config, so Cancel or Back leaves the stored speed
            // unchanged.
            Config.instanceRef.playbackSpeed = mSelectedSpeed

            setResult(Activity.RESULT_OK)
            finish()
        }

        mRecyclerView = findViewById(R.id.mb_player_speed_select_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mRecyclerView.adapter = MBPlaybackSpeedAdapter(this)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            ViewUtil.setFullScreenForActivity(this)
        }
    }

    override fun onSpeedSelected(newSpeed: Float) {
        Timber.d("on speed selected : $newSpeed")
        mSelectedSpeed = newSpeed
        // The whole list rebinds after each pick. No new data is handed to the adapter here.
        mRecyclerView.adapter?.notifyDataSetChanged()
    }
}
