/*
 * Shows an Android TV picker for audio and subtitle languages and saves the chosen one to Config.
 * The caller fills the companion's static lists before starting the activity. onCreate then adds
 * views to one LinearLayout in this order: an audio header and one button per audio code, a blank
 * spacer row, a subtitle header, an Off button, and one button per subtitle. The button matching
 * the current Config value gets a check icon. Clicking any button stores that choice through
 * Config, persists it, sets RESULT_OK and finishes, whether or not the value changed.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.SubtitleElement
import com.misazo.activity.util.ISO639_1
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import timber.log.Timber

class TVPlayerAudioSubtitleSelectorActivity : Activity() {

    private lateinit var mContainer: LinearLayout

    /**
     * The lists live on the companion, so they are shared across instances and must be set before
     * launch; onCreate only reads them.
     */
    companion object {

        // static variable
        var autoAudioList : List<String>? = null
        /**
         * A null or empty list is treated the same as no entries: only the section header, plus
         * Off for subtitles, is shown.
         */
        var autoSubtitleList : List<SubtitleElement>? = null

        const val REQUEST_CODE = 91000
        const val RESULT_NO_CHANGE = 91001
        const val RESULT_CHANGE_ = 91002
        
        const val kStreamDataJsonString = "kStreamDataJsonString"
    }

    /**
     * setupUi must run before the bind calls, because they add views to the lateinit mContainer.
     * Audio is bound before subtitles, so the audio section appears first in the layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // view
        setContentView(R.layout.activity_tv_player_audio_subtitle_selector)

        // setup
        setupData()
        setupUi()

        // bind
        bindAudio()
        bindSubtitle()
    }

    /**
     * Only logs the incoming lists; it prepares no state.
     */
    private fun setupData () {
        Timber.d("Setup data")
        Timber.d("auto audio list : $autoAudioList")
        Timber.d("auto subtitle list : $autoSubtitleList")
    }

    private fun setupUi () {
        mContainer = this.findViewById(R.id.tv_auto_language_select_container)
    }

    /**
     * Each audio code becomes a button labelled with its language name. Buttons are added below
     * the header in list order.
     */
    private fun bindAudio () {

        val myTypeface = ResourcesCompat.getFont (this, R.font.notosans)

        val audioHeaderTextView =
            View.inflate(this, R.layout.cell_language_text_view, null) as AppCompatTextView

        audioHeaderTextView.text = getString (R.string.Audio)

        mContainer.addView(audioHeaderTextView)

        val audioData = autoAudioList

        // With no audio codes, only the header is shown and the user cannot pick audio here.
        if (audioData == null || audioData.isEmpty()) {
            Timber.d("No audio language")
        } else {
            for (audio : String in audioData) {

                val button = View.inflate(this,
                    R.layout.border_button, null) as Button
                button.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
                button.text = ISO639_1.getLanguageName (this, audio)
                button.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
                button.typeface = myTypeface

                // The comparison ignores case, so a stored "EN" marks the "en" button as current.
                if (Config.getInstanceRef().autoAudio.equals(audio, true)) {
                    val d = getDrawable(R.drawable.baseline_check_circle_24)
                    d?.setBounds(0, 0, 32, 32)
                    button.setCompoundDrawables(d, null, null, null)
                } else {
                    // An empty ColorDrawable with the same 32x32 bounds keeps unchecked labels
                    // indented like the checked one.
                    val d = ColorDrawable()
                    d.setBounds(0, 0, 32, 32)
                    button.setCompoundDrawables(d, null, null, null)
                }
                // The lambda captures this iteration's code, so each button selects its own
                // language.
                button.setOnClickListener {
                    selectAudio(audio)
                }

                mContainer.addView(button)
            }
        }
    }

    private fun bindSubtitle () {

        val myTypeface = ResourcesCompat.getFont (this, R.font.notosans)

        // top margin
        val audioHeaderTextView =
            View.inflate(this, R.layout.cell_language_text_view, null) as AppCompatTextView
        // An empty header row acts as vertical space between the two sections.
        audioHeaderTextView.text = ""
        mContainer.addView(audioHeaderTextView)

        val subtitleHeaderTextView =
            View.inflate(this, R.layout.cell_language_text_view, null) as AppCompatTextView
        subtitleHeaderTextView.text = getString (R.string.Subtitle)
        mContainer.addView(subtitleHeaderTextView)

        val offButton = View.inflate(this,
            R.layout.border_button, null) as Button
        offButton.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
        offButton.text = getString (R.string.Off)
        offButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        offButton.typeface = myTypeface

        // Off is checked when the stored subtitle is null or empty. Clicking Off stores "", which
        // this test reads back as off.
        if (Config.getInstanceRef().autoSubtitle.isNullOrEmpty()) {
            val d = getDrawable(R.drawable.baseline_check_circle_24)
            d?.setBounds(0, 0, 32, 32)
            offButton.setCompoundDrawables(d, null, null, null)
        } else {
            val d = ColorDrawable()
            d.setBounds(0, 0, 32, 32)
            offButton.setCompoundDrawables(d, null, null, null)
        }
        offButton.setOnClickListener {
            selectSubtitle("")
        }
        mContainer.addView(offButton)

        val subtitleData = autoSubtitleList

        if (subtitleData == null || subtitleData.isEmpty()) {
            Timber.d("No subtitle")
        } else {
            for (subtitle : SubtitleElement in subtitleData) {

                val button = View.inflate(this,
                    R.layout.border_button, null) as Button
                button.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium).toInt()
                // A subtitle with a null language is shown and selected as "", so clicking it
                // behaves like Off.
                button.text = ISO639_1.getLanguageName (this, subtitle.language ?: "")
                button.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                button.typeface = myTypeface

                if (Config.getInstanceRef().autoSubtitle.equals(subtitle.language, true)) {
                    val d = getDrawable(R.drawable.baseline_check_circle_24)
                    d?.setBounds(0, 0, 32, 32)
                    button.setCompoundDrawables(d, null, null, null)
                } else {
                    val d = ColorDrawable()
                    d.setBounds(0, 0, 32, 32)
                    button.setCompoundDrawables(d, null, null, null)
                }
                button.setOnClickListener {
                    selectSubtitle(subtitle.language ?: "")
                }
                mContainer.addView(button)
            }
        }

    }

    /**
     * Shows a toast with the language name, logs the choice to MonoTracker, then saves it.
     */
    private fun selectAudio (languageCode: String) {
        Timber.d("Select audio : $languageCode")
        Toast.makeText(
            this,
            "${getString (R.string.Audio)} : ${ISO639_1.getLanguageName (this, languageCode)}",
            Toast.LENGTH_SHORT
        ).show()

        MonoTracker.log(this, MonoTrackerCategory.Player, MonoTrackerAction.AudioChosen, languageCode)

        val sc = Config.getInstance(this)
        sc.setAutoAudio(languageCode)
        // Persisting right after setting keeps the choice beyond this session, not just in memory.
        sc.savePersistence()
        
        // RESULT_OK is returned for every click, even when the already checked language is picked
        // again.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun selectSubtitle (languageCode: String) {
        Timber.d("Select subtitle : $languageCode")

        // An empty code means subtitles off, so the toast says Off instead of a language name.
        val description = if (languageCode.isEmpty()) {
            getString (R.string.Off)
        } else {
            ISO639_1.getLanguageName (this, languageCode)
        }

        val info = "${getString (R.string.Subtitle)} : $description"

        Toast.makeText(this,
            info,
            Toast.LENGTH_SHORT ).show()

        // Saving happens before finish, so the caller sees the updated Config once it gets the
        // result.
        val sc = Config.getInstance(this)
        sc.setAutoSubtitle(languageCode)
        sc.savePersistence()

        setResult(Activity.RESULT_OK)
        finish()
    }

}
