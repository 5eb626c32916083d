/*
 * Lets the user choose between a Thai audio track and a soundtrack, using stream data passed as a
 * Gson JSON string in the kStreamDataJsonString intent extra. onCreate first reads the configured
 * language and parses the JSON, then finds the container, then builds the buttons. That order
 * matters because bindLanguage needs both mStreamData and the lateinit mContainer. Buttons exist
 * only for tracks the stream lists, and the configured track shows a check icon. A click persists
 * the choice to Config, sets a result code telling the caller whether the language changed, and
 * finishes.
 */
package com.misazo.activity.tv.ui.player

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.Config
import com.misazo.activity.Language
import com.misazo.activity.R
import com.misazo.activity.api.model.StreamData
import com.misazo.ui.base.BaseActivity
import com.google.gson.Gson
import timber.log.Timber

class TVPlayerLanguageSelectorActivity : BaseActivity() {
    lateinit var mContainer : LinearLayout
    val TAG = "TVPlayerLanguageSelectorActivity"
    /**
     * This is a snapshot of the configured language taken at start, and selectLanguage compares
     * against it to decide on RESULT_NO_CHANGE. mCurrentLanguage drives only the initial check
     * icon.
     */
    var originalLanguage : String? = null
    var mStreamData : StreamData? = null
    var mCurrentLanguage : String? = null
    /**
     * These are kept as fields so selectLanguage can move the check icon. Each stays null when its
     * track is absent, and the safe calls there then skip it.
     */
    var thaiButton : Button? = null
    var soundTrackButton : Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_language_selector)

        setupData()
        setupUI()
        bindLanguage()
    }

    private fun setupUI() {
        Timber.d("Setting up UI")

        mContainer = findViewById(R.id.tv_language_select_container)
    }

    private fun setupData() {
        Timber.d("Set up data ")
        originalLanguage =  Config.getInstance(this).currentLanguage
        val streamDataJsonString = intent.getStringExtra(kStreamDataJsonString)

        // Without the extra, mStreamData stays null and bindLanguage adds no buttons.
        if (streamDataJsonString != null)
            mStreamData = Gson().fromJson(streamDataJsonString, StreamData::class.java)

        Timber.d("Stream data :  $mStreamData")
        mCurrentLanguage = Config.getInstance(this).currentLanguage
        Timber.d("Current language : $mCurrentLanguage")
    }

    private fun bindLanguage() {
        Timber.d("Binding language")
        // HLS is preferred when both are present, and DASH is used only when hls is null. With
        // neither, the method returns and the screen stays empty.
        val protocolGroup = when {
            mStreamData?.hls != null -> mStreamData?.hls
            mStreamData?.dash != null -> mStreamData?.dash
            else -> {
                Timber.d("Error no protocol group , returning")
                return
            }
        }

        val notoSan = ResourcesCompat.getFont(this, R.font.notosans)

        // thai
        if (protocolGroup?.th?.isEmpty() == false) {
            val thaiButton = View.inflate(this, R.layout.border_button, null) as Button
            this@TVPlayerLanguageSelectorActivity.thaiButton = thaiButton


            thaiButton.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
            thaiButton.text = getString(R.string.Thai)
            thaiButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            thaiButton.typeface = notoSan

            if (mCurrentLanguage.equals(Language.thai, true)) {
                val checkmark = getDrawable(R.drawable.baseline_check_circle_24)
                checkmark?.setBounds(0, 0, 32, 32)
                thaiButton.setCompoundDrawables(checkmark, null, null, null)
            } else {
                // The unchecked button gets a transparent 32 by 32 drawable so its text starts at
                // the same offset as the text of a checked button.
                val checkmark = ColorDrawable() // transparent drawable
                checkmark.setBounds(0, 0, 32, 32)
                thaiButton.setCompoundDrawables(checkmark, null, null, null)
            }
            thaiButton.setOnClickListener {
                selectLanguage(Language.thai)
            }
            mContainer.addView(thaiButton)
        }

        // soundtrack
        if (protocolGroup?.soundtrack?.isEmpty() == false) {
            val soundTrackButton = View.inflate(this, R.layout.border_button, null) as Button
            this@TVPlayerLanguageSelectorActivity.soundTrackButton = soundTrackButton


            soundTrackButton.text = getString(R.string.Soundtrack)
            soundTrackButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            soundTrackButton.typeface = notoSan

            if (mCurrentLanguage.equals(Language.soundTrack, true)) {
                val checkmark = getDrawable(R.drawable.baseline_check_circle_24)
                checkmark?.setBounds(0, 0, 32, 32)
                soundTrackButton.setCompoundDrawables(checkmark, null, null, null)
            } else {
                val checkmark = ColorDrawable() // transparent drawable
                checkmark.setBounds(0, 0, 32, 32)
                soundTrackButton.setCompoundDrawables(checkmark, null, null, null)
            }
            soundTrackButton.setOnClickListener {
                selectLanguage(Language.soundTrack)
            }
            mContainer.addView(soundTrackButton)
        }


    }

    private fun selectLanguage(language : String) {
        Timber.d("select language : $language")

        var languageLabel = ""
        languageLabel += getString(R.string.tv_language_select_language)
        languageLabel += ": "
        // Only the literal "th", in any letter case, picks the Thai label. Every other value is
        // announced as Soundtrack.
        val currentLanguage = if (language.equals("th", true)) getString(R.string.Thai) else getString(R.string.Soundtrack)

        Toast.makeText(this, "$languageLabel$currentLanguage", Toast.LENGTH_SHORT).show()
        val checkmark = getDrawable(R.drawable.baseline_check_circle_24)
        checkmark?.setBounds(0, 0, 32, 32)

        // These branches match case-sensitively with ==, unlike the ignore-case checks used to
        // draw the initial icon. For any other value neither branch runs, so no result code is
        // set.
        if (language == Language.thai) {
            thaiButton?.setCompoundDrawables(checkmark, null, null, null)
            soundTrackButton?.setCompoundDrawables(null, null, null,  null)

            // A null originalLanguage never equals the selected value, so in that case a change
            // result is always sent.
            if (originalLanguage.equals(language, true)) {
                setResult(RESULT_NO_CHANGE)
            } else  {
                setResult(RESULT_LANGUAGE_THAI)
            }

        } else if (language == Language.soundTrack) {
            thaiButton?.setCompoundDrawables( null, null,null,null)
            soundTrackButton?.setCompoundDrawables(checkmark, null,  null, null)

            if (originalLanguage.equals(language, true)) {
                setResult(RESULT_NO_CHANGE)
            } else  {
                setResult(RESULT_LANGUAGE_SOUNDTRACK)
            }
        }

        // The choice is saved even when the result is RESULT_NO_CHANGE, which rewrites the same
        // value.
        val config = Config.getInstance(this)
        config.currentLanguage = language
        config.savePersistence()
        finish()

    }

    companion object {
        val REQUEST_CODE = 90000
        /**
         * These codes are passed to setResult in selectLanguage. RESULT_NO_CHANGE means the picked
         * language equals the one that was configured when the screen opened.
         */
        val RESULT_NO_CHANGE = 90001
        val RESULT_LANGUAGE_THAI = 90002
        val RESULT_LANGUAGE_SOUNDTRACK = 90003
        val kStreamDataJsonString = "kStreamDataJsonString"
    }

}
