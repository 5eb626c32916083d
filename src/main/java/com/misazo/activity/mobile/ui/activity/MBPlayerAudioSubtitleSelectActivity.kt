/*
 * Lets the user pick an audio language and a subtitle language, or no subtitle, from lists placed
 * in the companion object before launch, and writes the picks to Config only on Apply. onCreate
 * reads the saved picks into mCurrentAudio and mCurrentSubtitle, then inflates one check-button
 * cell per option into the two boxes. Tapping a cell updates the matching field and calls a rebind
 * method. That method walks the box's children and shows the check mark only on the cell whose
 * label matches the current pick. Cancel finishes with RESULT_CANCELED and leaves Config
 * untouched, while Apply saves both fields, logs the audio choice and finishes with RESULT_OK.
 */
package com.misazo.activity.mobile.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.model.SubtitleElement
import com.misazo.activity.util.ISO639_1
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import timber.log.Timber

class MBPlayerAudioSubtitleSelectActivity : AppCompatActivity() {
    /**
     * Pending audio language code; it starts as the saved Config value and only reaches Config
     * when Apply is pressed.
     */
    private var mCurrentAudio: String? = null
    /**
     * Pending subtitle language; null or empty means the Off cell is the selected one.
     */
    private var mCurrentSubtitle: String? = null
    private lateinit var mAudioBox: LinearLayout
    private lateinit var mSubtitleBox: LinearLayout
    private lateinit var mCancelButton: Button
    private lateinit var mApplyButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player_audio_subtitle_select)
        // setupData and setupUI must both run before the bind calls: those read the current picks
        // to set the first check marks and add cells into the boxes setupUI looks up.
        setupData()
        setupUI()
        bindAudio()
        bindSubtitle()
    }

    private fun setupData() {
        Timber.d("Setup data")
        Timber.d("auto audio List : $autoAudioList")
        Timber.d("auto subtitle List : $autoSubtitleList")
        mCurrentAudio = Config.getInstance(this).autoAudio
        mCurrentSubtitle = Config.getInstance(this).autoSubtitle
        Timber.d("current audio : $mCurrentAudio")
        Timber.d("current subtitle : $mCurrentSubtitle")
    }

    private fun setupUI() {
        mAudioBox = findViewById(R.id.mb_player_audio_subtitle_audio_layout);
        mSubtitleBox = findViewById(R.id.mb_player_audio_subtitle_subtitle_layout);
        mCancelButton = findViewById(R.id.mb_player_audio_subtitle_cancel_button)
        mCancelButton.setOnClickListener {
            setResult(Activity.RESULT_CANCELED);
            finish()
        }
        mApplyButton = findViewById(R.id.mb_player_audio_subtitle_apply_button)
        mApplyButton.setOnClickListener {
            // Apply copies the pending picks into the shared Config and persists them; a null
            // subtitle is saved as is, so Off is remembered too.
            Config.instanceRef.autoAudio = mCurrentAudio
            Config.instanceRef.autoSubtitle = mCurrentSubtitle
            Config.instanceRef.savePersistence()
            // When no audio was picked, the tracker gets the literal "th" as its label.
            MonoTracker.log(this, MonoTrackerCategory.Player, MonoTrackerAction.AudioChosen, mCurrentAudio?:"th")
            setResult(Activity.RESULT_OK);
            finish()
        }
    }

    private fun bindAudio() {
        val context = this
        val font = ResourcesCompat.getFont(context, R.font.notosans)
        Timber.d("binding audio : $autoAudioList")
        // With no audio list the box stays empty and mCurrentAudio keeps its saved value, which
        // Apply writes back unchanged.
        if (autoAudioList.isNullOrEmpty()) {
            Timber.d("No audio language")
            return
        }
        autoAudioList!!.forEach { eachAudio ->
            val cell = View.inflate(context, R.layout.cell_mb_check_button, null) as LinearLayout
            val imageView = cell.findViewById<ImageView>(R.id.cell_mb_check_button_image_view)
            val textView = cell.findViewById<TextView>(R.id.cell_mb_check_button_text_view)
            // The match ignores case, so a saved "EN" still checks an "en" cell; if no code
            // matches, no cell starts checked.
            if (mCurrentAudio.equals(eachAudio, true)) {
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.INVISIBLE
            }
            textView.typeface = font;
            // The cell shows the display name rather than the code, and rebindAudio later matches
            // cells by this text.
            textView.text = ISO639_1.getLanguageName(context, eachAudio)
            cell.setOnClickListener {
                mCurrentAudio = eachAudio
                rebindAudio()
            }
            mAudioBox.addView(cell)
        }
    }

    private fun bindSubtitle() {
        val context = this
        val font = ResourcesCompat.getFont(context, R.font.notosans)
        Timber.d("Binding subtitle : $autoSubtitleList")
        if (autoSubtitleList.isNullOrEmpty()) {
            return
        }
        // The Off cell is added before the language cells so it is always child 0, which
        // rebindSubtitle relies on to handle it by index.
        val cell = View.inflate(context, R.layout.cell_mb_check_button, null) as LinearLayout
        val imageView = cell.findViewById<ImageView>(R.id.cell_mb_check_button_image_view)
        val textView = cell.findViewById<TextView>(R.id.cell_mb_check_button_text_view)
        if (mCurrentSubtitle.isNullOrEmpty()) {
            imageView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.INVISIBLE
        }
        textView.typeface = font;
        textView.text = getString(R.string.Off)
        cell.setOnClickListener {
            mCurrentSubtitle = null
            rebindSubtitle()
        }
        mSubtitleBox.addView(cell)

        autoSubtitleList!!.forEach { eachSubtitle ->
            val cell = View.inflate(context, R.layout.cell_mb_check_button, null) as LinearLayout
            val imageView = cell.findViewById<ImageView>(R.id.cell_mb_check_button_image_view)
            val textView = cell.findViewById<TextView>(R.id.cell_mb_check_button_text_view)
            if (mCurrentSubtitle.equals(eachSubtitle.language, true)) {
                imageView.visibility = View.VISIBLE
            } else {
                imageView.visibility = View.INVISIBLE
            }
            textView.typeface = font;
            // A subtitle with no language is labelled with the name returned for an empty code.
            textView.text = ISO639_1.getLanguageName(context, eachSubtitle.language ?: "")
            cell.setOnClickListener {
                mCurrentSubtitle = eachSubtitle.language;
                rebindSubtitle();
            }
            mSubtitleBox.addView(cell)
        }
    }

    private fun rebindAudio() {
        Timber.d("Redrawing audio")
        // mCurrentAudio is non-null here because this is only called from a cell click, which sets
        // it first; each cell is checked by comparing its shown text with the display name of that
        // code.
        for (i in 0..mAudioBox.childCount) {
            val child = mAudioBox.getChildAt(i)
            if (child is LinearLayout) {
                // Relies on the cell layout holding the image at child 0 and the text at child 1.
                val img = child.getChildAt(0) as ImageView;
                val txt = child.getChildAt(1) as TextView
                val str = ISO639_1.getLanguageName(this, mCurrentAudio!!)
                if (txt.text.toString().equals(str, true)) {
                    img.visibility = View.VISIBLE;
                } else {
                    img.visibility = View.INVISIBLE;
                }
            }
        }
    }

    private fun rebindSubtitle() {
        Timber.d("Redrawing audio")
        for (i in 0..mSubtitleBox.childCount) {
            val child = mSubtitleBox.getChildAt(i)
            if (child is LinearLayout) {
                val img = child.getChildAt(0) as ImageView;
                val txt = child.getChildAt(1) as TextView
                if (i == 0) {
                    // the first cell is the "Off" option
                    if (mCurrentSubtitle.isNullOrEmpty()) {
                        img.visibility = View.VISIBLE
                    } else {
                        img.visibility = View.INVISIBLE
                    }

                } else {
                    // A null pick is compared as the name for an empty code; the Off cell has
                    // already been handled above by its index.
                    val str = ISO639_1.getLanguageName(this, mCurrentSubtitle ?: "")
                    if (txt.text.toString().equals(str, true)) {
                        img.visibility = View.VISIBLE;
                    } else {
                        img.visibility = View.INVISIBLE;
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The launching code must assign these before starting the activity; they are read in
         * onCreate and never cleared here, so they stay set for later launches.
         */
        var autoAudioList: List<String>? = null
        var autoSubtitleList: List<SubtitleElement>? = null
    }
}
