/*
 * Lets the user pick the player's audio language from the tracks a stream offers, then reports the
 * choice to the caller through a result code and stores it in Config. onCreate runs setupData,
 * setupUI and bindLanguage in that order. setupData parses the stream JSON from the intent and
 * snapshots the configured language. setupUI finds the container, and bindLanguage needs both to
 * add one button for each non-empty Thai or soundtrack group. A click goes to selectLanguage,
 * which sets the result, persists the language and closes the screen.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.graphics.Typeface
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
import com.misazo.activity.api.model.StreamLanguageGroup
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.google.gson.Gson

import timber.log.Timber

class TVPlayerLanguageSelectorActivity : Activity() {
    companion object {
        /**
         * Request and result codes; each click through selectLanguage sets at most one of the
         * three result codes.
         */
        val REQUEST_CODE = 90000
        val RESULT_NO_CHANGE  = 90001
        val RESULT_LANGUAGE_THAI = 90002
        val RESULT_LANGUAGE_SOUNDTRACK = 90003
        /**
         * Intent extra key whose value must be a StreamData serialized as JSON; without it
         * mStreamData stays null and no buttons are added.
         */
        val kStreamDataJsonString = "kStreamDataJsonString"
    }

    val TAG = "TVPlayerLanguageSelectorActivity"
    lateinit var mContainer : LinearLayout
    var mStreamData : StreamData? = null
    var mCurrentLanguage : String? = null
    /**
     * Language read from Config when the screen opens; selectLanguage compares the pick against
     * it, ignoring case, to decide on RESULT_NO_CHANGE.
     */
    var originalLanguage : String? = null
    /**
     * These stay null when the stream has no track for that language, which is why selectLanguage
     * touches them only through safe calls.
     */
    var thaiButton : Button? = null
    var soundTrackButton : Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_language_selector)
        // setupUI must run before bindLanguage because bindLanguage adds views to the lateinit
        // mContainer.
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
        originalLanguage = Config.getInstance(this).currentLanguage
        intent.getStringExtra(kStreamDataJsonString)?.let {
            mStreamData = Gson().fromJson(it, StreamData::class.java)
        }
        Timber.d("Stream data :  " + mStreamData)

        mCurrentLanguage = Config.getInstance(this).currentLanguage
        Timber.d("Current language : " + mCurrentLanguage)
    }
    private fun bindLanguage() {
        Timber.d("Binding language")
        var protocolGroup : StreamLanguageGroup? = null
        // HLS groups win when both protocols exist; if the stream data is missing or has neither,
        // the screen is left with no buttons.
        if (mStreamData?.hls != null) {
            protocolGroup = mStreamData?.hls
        } else if (mStreamData?.dash != null) {
            protocolGroup = mStreamData?.dash
        } else {
            Timber.d("Error no protocol group , returning")
            return
        }

        val font: Typeface? = ResourcesCompat.getFont(this, R.font.notosans)

        // bind streamdata
        // thai
        if (protocolGroup?.th != null && !protocolGroup?.th!!.isEmpty()) {

            thaiButton = (View.inflate(this, R.layout.border_button, null) as Button).apply {

                compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
                text = getString(R.string.Thai)
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                typeface = font
                if (mCurrentLanguage.equals(Language.thai, ignoreCase = true)) {
                    var drawable = getDrawable(R.drawable.baseline_check_circle_24)
                    // setCompoundDrawables draws with the bounds already set, so each icon gets an
                    // explicit 32 by 32 box.
                    drawable?.setBounds(0, 0, 32, 32)
                    setCompoundDrawables(drawable, null, null, null)
                } else {
                    // An empty ColorDrawable with the same 32 by 32 bounds reserves the icon
                    // space, so unticked labels line up with the ticked one.
                    var drawable = ColorDrawable()
                    drawable.setBounds(0, 0, 32, 32)
                    setCompoundDrawables(drawable, null, null, null)
                }
                setOnClickListener {
                    selectLanguage(Language.thai)
                    // This runs after selectLanguage has called finish, which only schedules the
                    // close, so the event is still logged.
                    MonoTracker.log(this@TVPlayerLanguageSelectorActivity, MonoTrackerCategory.Player, MonoTrackerAction.AudioChosen, "th")
                }
            }
            mContainer.addView(thaiButton)
        }
        // sound track
        if  (protocolGroup?.soundtrack != null && !protocolGroup?.soundtrack!!.isEmpty()) {
            soundTrackButton = (View.inflate(this, R.layout.border_button, null) as Button).apply {
                text = getString(R.string.Soundtrack)
                textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                typeface = font
                // Same ticking rule as the Thai button, checked against the soundtrack language.
                if (mCurrentLanguage.equals(Language.soundTrack, ignoreCase = true)) {
                    var drawable = getDrawable(R.drawable.baseline_check_circle_24)
                    drawable?.setBounds(0, 0, 32, 32)
                    setCompoundDrawables(drawable, null, null, null)
                } else {
                    var drawable = ColorDrawable()
                    drawable.setBounds(0, 0, 32, 32)
                    setCompoundDrawables(drawable, null, null, null)
                }
                setOnClickListener {
                    selectLanguage(Language.soundTrack)
                    MonoTracker.log(this@TVPlayerLanguageSelectorActivity, MonoTrackerCategory.Player, MonoTrackerAction.AudioChosen, "soundtrack")
                }
            }
            mContainer.addView(soundTrackButton)
        }

    }

    private fun selectLanguage(language: String) {
        Timber.d("select language : " + language)
        var toastMessage = getString(R.string.tv_language_select_language)
        toastMessage += ": "

        // The toast names Thai only for a case-insensitive match of "th"; every other value is
        // shown as Soundtrack.
        if (language.equals("th", true)) {
            toastMessage += getString(R.string.Thai)
        } else {
            toastMessage += getString(R.string.Soundtrack)
        }
        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
        var drawable = getDrawable(R.drawable.baseline_check_circle_24)
        drawable?.setBounds(0, 0, 32, 32)
        // Moves the tick to the chosen button; a language equal to neither constant changes no
        // icon and sets no result, yet is still saved to Config below.
        if (language == Language.thai) {
            thaiButton?.setCompoundDrawables(drawable, null, null, null)
            soundTrackButton?.setCompoundDrawables(null, null, null, null)
            // Example: opened with Thai configured, clicking Thai gives RESULT_NO_CHANGE, while
            // clicking Soundtrack gives RESULT_LANGUAGE_SOUNDTRACK.
            if (originalLanguage.equals(language, true)) {
                setResult(RESULT_NO_CHANGE)
            } else {
                setResult(RESULT_LANGUAGE_THAI)
            }
        } else if (language == Language.soundTrack){
            thaiButton?.setCompoundDrawables(null, null, null, null)
            soundTrackButton?.setCompoundDrawables(drawable, null, null, null)
            if (originalLanguage.equals(language, true)) {
                setResult(RESULT_NO_CHANGE)
            } else {
                setResult(RESULT_LANGUAGE_SOUNDTRACK)
            }
        }
        // The choice is written to Config and persisted on every click, including when the result
        // is RESULT_NO_CHANGE.
        with(Config.getInstance(this)) {
            currentLanguage = language
            savePersistence()
        }

        finish()
    }

}
