/*
 * Builds a vertical picker of audio and subtitle languages from two lists that callers place in
 * the companion object before starting it, then saves the tapped language as the default. onCreate
 * inflates the layout and looks up the container, and only then runs bindAudio and bindSubtitle.
 * Each of these appends a label, then one button per language in list order. The row matching the
 * current Config value gets a check icon. A tap writes the choice to Config, persists it, shows a
 * toast, returns RESULT_OK and finishes.
 */
package com.misazo.activity.tv.ui.player

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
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
import com.misazo.ui.base.BaseFragmentActivity

import timber.log.Timber

class TVPlayerAudioSubtitleSelectorActivity : BaseFragmentActivity() {

    private lateinit var mContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_player_audio_subtitle_selector)

        // Only logs the two companion lists; nothing is read from the intent.
        setupData()

        // setupUi must run before the bind calls, since both add views to the lateinit mContainer,
        // which would throw if still unset.
        setupUi()
        bindAudio()
        bindSubtitle()
    }

    private fun setupData() {
        Timber.d("Setup data")
        Timber.d("auto audio list : ${autoAudioList}")
        Timber.d("auto subtitle list : ${autoSubtitleList}")
    }
    private fun setupUi() {
        mContainer = findViewById(R.id.tv_auto_language_select_container)
    }
    private fun bindAudio() {
        val ctx: Context = this
        val font: Typeface? = ResourcesCompat.getFont(ctx, R.font.notosans)

        // The label is added before the empty check, so the Audio heading shows even when there
        // are no audio choices.
        val audioLabel = View.inflate(ctx,R.layout.cell_language_text_view, null) as AppCompatTextView
        audioLabel.text = getString(R.string.Audio)
        mContainer.addView(audioLabel)

        if (autoAudioList == null || autoAudioList!!.isEmpty()) {
            Timber.d("No audio language")
            return
        }

        autoAudioList!!.forEach { audioCode ->
            val v =  View.inflate (ctx,R.layout.border_button, null) as Button
            v.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium) .toInt()
            v.text = ISO639_1.getLanguageName(ctx,audioCode)
            v.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            v.typeface = font

            // The comparison ignores case, so a stored "EN" marks the "en" button as current.
            if (Config.instanceRef.autoAudio.equals(audioCode, true)) {
                val clearIcon: Drawable? = getDrawable(R.drawable.baseline_check_circle_24)
                //setting the bounds of the check icon image
                clearIcon?.setBounds(0, 0, 32, 32)
                //mapping the check icon image to left drawable
                v.setCompoundDrawables(clearIcon, null, null, null)
            }
            else {
                // setCompoundDrawables draws using the drawable's own bounds, which is why the
                // check icon needs its 32x32 bounds. Unchecked rows get an invisible 32x32
                // drawable so their text lines up with the checked row.
                val transparent = ColorDrawable()
                transparent.setBounds(0, 0, 32, 32)
                v.setCompoundDrawables(transparent, null, null, null)
            }
            v.setOnClickListener {
                selectAudio(audioCode)
            }
            mContainer.addView(v)
        }
    }
    private fun bindSubtitle() {
        val ctx: Context = this
        val font: Typeface? = ResourcesCompat.getFont(ctx, R.font.notosans)

        // The empty label acts as a spacer between the audio and subtitle groups.
        val spaceLabel = View.inflate(ctx,R.layout.cell_language_text_view, null) as AppCompatTextView
        spaceLabel.text = ""
        mContainer.addView(spaceLabel)

        val subtitleLabel = View.inflate(ctx,R.layout.cell_language_text_view, null) as AppCompatTextView
        subtitleLabel.text = getString(R.string.Subtitle)
        mContainer.addView(subtitleLabel)

        val offButton =  View.inflate (ctx,R.layout.border_button, null) as Button
        offButton.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium) .toInt()
        offButton.text = getString(R.string.Off)
        offButton.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        offButton.typeface = font

        // A null or empty subtitle setting means subtitles are off, so in that case Off is the
        // checked row.
        if (Config.instanceRef.autoSubtitle.isNullOrEmpty()) {
            val clearIcon: Drawable? = getDrawable(R.drawable.baseline_check_circle_24)
            //setting the bounds of the check icon image
            clearIcon?.setBounds(0, 0, 32, 32)
            //mapping the check icon image to left drawable
            offButton.setCompoundDrawables(clearIcon, null, null, null)
        }
        else {
            val transparent = ColorDrawable()
            transparent.setBounds(0, 0, 32, 32)
            offButton.setCompoundDrawables(transparent, null, null, null)
        }
        offButton.setOnClickListener {
            // The empty string is the off value, and both selectSubtitle and the isNullOrEmpty
            // check above recognise it.
            selectSubtitle("")
        }
        mContainer.addView(offButton)

        // The Off button is added before this check, so subtitles can still be turned off when the
        // list is null or empty.
        if (autoSubtitleList == null || autoSubtitleList!!.isEmpty()) {
            Timber.d("No subtitle")
            return
        }

        autoSubtitleList!!.forEach {subtitle ->
            val v =  View.inflate (ctx,R.layout.border_button, null) as Button
            v.compoundDrawablePadding = resources.getDimension(R.dimen.margin_padding_size_medium) .toInt()
            // A null language becomes an empty code here and in the click handler, so selecting
            // that row stores the same value as Off.
            v.text = ISO639_1.getLanguageName(ctx,subtitle.language.orEmpty())
            v.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            v.typeface = font

            if (Config.instanceRef.autoSubtitle.equals(subtitle.language, true)) {
                val clearIcon: Drawable? = getDrawable(R.drawable.baseline_check_circle_24)
                //setting the bounds of the check icon image
                clearIcon?.setBounds(0, 0, 32, 32)
                //mapping the check icon image to left drawable
                v.setCompoundDrawables(clearIcon, null, null, null)
            }
            else {
                val transparent = ColorDrawable()
                transparent.setBounds(0, 0, 32, 32)
                v.setCompoundDrawables(transparent, null, null, null)
            }
            v.setOnClickListener {
                selectSubtitle(subtitle.language.orEmpty())
            }
            mContainer.addView(v)
        }
    }

    private fun selectAudio(languageCode: String) {
        Timber.d("Select audio : ${languageCode}")

        // Example: for code "fr" the toast reads the Audio string, then " : ", then whatever name
        // ISO639_1 returns for "fr".
        val audioText = getString(R.string.Audio)+" : ${ISO639_1.getLanguageName(this,languageCode)}"

        Toast.makeText(this, audioText, Toast.LENGTH_SHORT).show()

        // The value is written and persisted before setResult and finish, so it is saved before
        // the result is delivered.
        val cfg = Config.getInstance(this)
        cfg.autoAudio = languageCode
        cfg.savePersistence()

        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun selectSubtitle(languageCode: String) {
        Timber.d("Select subtitle : ${languageCode}")

        // An empty code shows the Off string in the toast instead of a language name.
        val subtitle = if (languageCode.isEmpty()) getString(R.string.Off) else ISO639_1.getLanguageName(this,languageCode)
        val subtitleText = getString(R.string.Subtitle)+" : $subtitle"

        Toast.makeText(this, subtitleText, Toast.LENGTH_SHORT).show()

        val cfg = Config.getInstance(this)
        cfg.autoSubtitle = languageCode
        cfg.savePersistence()
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * The two list fields are process-wide statics. They are the only input to this screen, and
     * they keep their values after it finishes until something reassigns them.
     */
    companion object {
        const val STREAM_DATA_JSON_STRING_ARG = "kStreamDataJsonString"
        var autoAudioList: List<String>? = null
        var autoSubtitleList: List<SubtitleElement>? = null
        const val REQUEST_CODE = 91000
        const val RESULT_NO_CHANGE = 91001
        const val RESULT_CHANGE_ = 91002
    }
}
