/*
 * Lets the player choose between the Thai audio track and the soundtrack, then saves the choice as
 * the app-wide current language. The starting intent carries the stream data as a JSON string,
 * which initData parses before initView. initView then hides any option whose HLS stream is
 * missing and forces the selection onto the other option. The two option rows only change
 * mCurrentLanguage and redraw the check marks through bindButton. Apply writes the choice to
 * Config, persists it, logs a tracker event and returns RESULT_OK without extras, while cancel
 * returns RESULT_CANCELED.
 */
package com.misazo.activity.mobile.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.misazo.activity.Config
import com.misazo.activity.Language
import com.misazo.activity.R
import com.misazo.activity.api.model.StreamData
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ViewUtil
import com.google.gson.Gson
import timber.log.Timber

class MBPlayerLanguageSelectActivity : AppCompatActivity() {
    private lateinit var mCancelButton: Button
    private lateinit var mApplyButton: Button

    private lateinit var mThaiSelectButton: LinearLayout
    private lateinit var mThaiSelectCheckImageView: ImageView
    private lateinit var mThaiSelectTextView: TextView

    private lateinit var mSoundTrackSelectButton: LinearLayout
    private lateinit var mSoundTrackCheckImageView: ImageView
    private lateinit var mSoundTrackTextView: TextView

    /**
     * Stays null when the extra is missing or the JSON cannot be parsed.
     */
    private var mStreamData: StreamData? = null
    /**
     * Read from Config when the activity object is created, so the screen opens showing the
     * language already in use.
     */
    private var mCurrentLanguage: String? = Config.getInstanceRef().currentLanguage

    companion object {
        const val kStreamDataJsonString = "kStreamDataJsonString"

        val TAG = "MBPlayerLanguageSelectActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player_language_select)
        initData()
        initView()
    }

    private fun initView() {
        mThaiSelectButton = findViewById(R.id.mb_player_language_select_thai_button)
        mThaiSelectButton.setOnClickListener {
            mCurrentLanguage = Language.thai
            bindButton()
        }
        mThaiSelectCheckImageView = findViewById(R.id.mb_player_language_select_thai_image_view)
        mThaiSelectTextView = findViewById(R.id.mb_player_language_select_thai_text_view)

        mSoundTrackSelectButton = findViewById(R.id.mb_player_language_select_soundtrack_button)
        mSoundTrackSelectButton.setOnClickListener {
            mCurrentLanguage = Language.soundTrack
            bindButton()
        }
        mSoundTrackCheckImageView = findViewById(R.id.mb_player_language_select_soundtrack_image_view)
        mSoundTrackTextView = findViewById(R.id.mb_player_language_select_soundtrack_text_view)

        mCancelButton = findViewById(R.id.mb_player_language_select_cancel_button)
        mCancelButton.setOnClickListener {
            Timber.d("cancel")
            setResult(RESULT_CANCELED)
            finish()
        }

        mApplyButton = findViewById(R.id.mb_player_language_select_apply_button)
        mApplyButton.setOnClickListener {
            Timber.d("applying ")

            // The caller gets no data back, so it has to read the new language from Config.
            Config.getInstance(this).currentLanguage = mCurrentLanguage
            Config.getInstanceRef().savePersistence()

            // A null language is logged as "th".
            MonoTracker.log(this, MonoTrackerCategory.Player, MonoTrackerAction.AudioChosen, mCurrentLanguage ?: "th")

            setResult(RESULT_OK)
            finish()
        }

        // Without stream data both options stay visible and bindButton is not called, so no check
        // mark shows until the user taps an option.
        if (mStreamData == null) {
            Timber.d("Stream data is null")
            return
        }

        // check the exist stream data
        if (mStreamData?.hls?.th.isNullOrEmpty()) {
            mCurrentLanguage = Language.soundTrack
            mThaiSelectButton.visibility = View.GONE
        }

        // Checked after the Thai test, so when both streams are missing both rows are hidden and
        // the language ends up Thai.
        if (mStreamData?.hls?.soundtrack.isNullOrEmpty()) {
            mCurrentLanguage = Language.thai
            mSoundTrackSelectButton.visibility = View.GONE
        }

        bindButton()
    }

    private fun bindButton() {
        // The comparison ignores case; a language matching neither constant leaves the views as
        // the layout defines them.
        val isThai = (mCurrentLanguage.equals(Language.thai, true))
        if (isThai) {
            mThaiSelectCheckImageView.visibility = View.VISIBLE
            mThaiSelectTextView.setTextColor(getResources().getColor(R.color.new_design_text_white_gray))

            mSoundTrackCheckImageView.visibility = View.INVISIBLE
            mSoundTrackTextView.setTextColor(getResources().getColor(R.color.new_design_text_mid_gray))
        } else if (mCurrentLanguage.equals(Language.soundTrack, true)) {
            mThaiSelectCheckImageView.visibility = View.INVISIBLE
            mThaiSelectTextView.setTextColor(getResources().getColor(R.color.new_design_text_mid_gray))

            mSoundTrackCheckImageView.visibility = View.VISIBLE
            mSoundTrackTextView.setTextColor(getResources().getColor(R.color.new_design_text_white_gray))
        }
    }

    private fun initData() {
        Timber.d("init data")
        val jsonString = intent.getStringExtra(kStreamDataJsonString)
        Timber.d("json string : $jsonString")

        // A parse error is caught and logged, and the screen then behaves as if no stream data was
        // passed.
        if (jsonString != null) {
            try {
                val gson = Gson()
                mStreamData = gson.fromJson<StreamData>(jsonString, StreamData::class.java)
            } catch (e: Exception) {
                mStreamData = null
                Timber.d("failed to cast json to stream data : $e")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)
    }
}
