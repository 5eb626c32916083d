/*
 * Shows the available video formats in a list and lets the user choose a maximum playback height,
 * which is saved to Config only on Apply. The launching code fills mFormatArrayList before start.
 * The adapter gets the saved height to mark the current choice and reports taps back through
 * onMaxHeightSet, which updates both the adapter's selection and mSelectedMaxHeight. Cancel and
 * Apply both finish with a fade transition, and full screen is reapplied whenever the activity
 * resumes or regains focus.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.mobile.ui.adapter.MBBitRateAdapter
import com.misazo.activity.mobile.ui.adapter.MBBitRateAdapterDelegate
import com.misazo.activity.util.ViewUtil
import com.google.android.exoplayer2.Format
import timber.log.Timber

class MBPlayerBitrateSelectActivity : AppCompatActivity(), MBBitRateAdapterDelegate {
    private lateinit var mRecyclerview: RecyclerView
    private lateinit var mCancelButton: Button
    private lateinit var mApplyButton: Button
    private var mBitRateAdapter: MBBitRateAdapter? = null
    /**
     * Read from Config when the activity object is built, so pressing Apply without tapping a row
     * saves the existing value back.
     */
    private var mSelectedMaxHeight: Int = Config.instanceRef.playbackMaxHeight

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player_bitrate_select)
        mCancelButton = findViewById(R.id.mb_player_bitrate_select_cancel_button)
        mCancelButton.setOnClickListener {
            // No result is set here, so the caller gets the activity default of RESULT_CANCELED.
            finish()
        }
        mApplyButton = findViewById(R.id.mb_player_bitrate_select_apply_button)
        mApplyButton.setOnClickListener {
            Timber.d("Saving max height  : $mSelectedMaxHeight")
            val config = Config.getInstance(this)
            config.playbackMaxHeight = mSelectedMaxHeight
            config.savePersistence()
            setResult(Activity.RESULT_OK)
            finish()
        }
        // With no formats the buttons still work, but the list is never set up and mBitRateAdapter
        // stays null, so the safe calls in onMaxHeightSet do nothing.
        if (mFormatArrayList.isNullOrEmpty()) {
            return
        }
        mFormatArrayList!!.forEach {
            Timber.d("format : $it")
        }
        mRecyclerview = findViewById(R.id.mb_player_bitrate_select_recycler_view)
        mRecyclerview.layoutManager = LinearLayoutManager(this)
        val maxHeight = Config.getInstance(this).playbackMaxHeight
        mBitRateAdapter = MBBitRateAdapter(mFormatArrayList!!, this, maxHeight)
        mRecyclerview.adapter = mBitRateAdapter
    }

    override fun finish() {
        super.finish()
        // Runs on every finish call, including from both buttons, replacing the default exit
        // animation with a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)
    }

    override fun onMaxHeightSet(maxHeight: Int) {
        Timber.d("Resolution set to  : $maxHeight")
        // The whole adapter is redrawn so the previous row loses its mark and the new row gains
        // it.
        mBitRateAdapter?.selectedMaxHeight = maxHeight
        mBitRateAdapter?.notifyDataSetChanged()
        mSelectedMaxHeight = maxHeight
        Timber.d("Setting selected height to : $mSelectedMaxHeight")
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Full screen is reapplied each time the window regains focus, not only in onResume.
            ViewUtil.setFullScreenForActivity(this)
        }
    }

    companion object {
        var mFormatArrayList: ArrayList<Format>? = null
        const val kFormatArray = "kFormatArray"
    }
}
