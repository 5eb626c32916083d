package com.misazo.activity.tv.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.tv.presenter.SettingSubtitleItemPresenter
import jp.wasabeef.blurry.Blurry
import timber.log.Timber

/**
 * Subtitle settings screen. Focusing one of five option buttons fills the grid with that setting's
 * choices, and Reset writes default values.
 */
class TVSettingSubtitleActivity : AppCompatActivity() {

  lateinit var mTextButton: Button
  lateinit var mBackgroundButton: Button
  lateinit var mWindowButton: Button
  lateinit var mFontSizeButton: Button
  lateinit var mTextEdgeStyleButton: Button
  lateinit var mResetButton: Button
  lateinit var mTitleTextView: TextView
  lateinit var mVerticalGridView: VerticalGridView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_tv_setting_subtitle)
    setupUI()
  }

  override fun onResume() {
    super.onResume()
    try {
      // Clears any Blurry overlay left on the root view when the screen comes back. Errors are
      // only logged, so resume always completes.
      Blurry.delete(window.decorView.rootView as ViewGroup)
    } catch (e: Exception) {
      Timber.e("Blurry error : $e")
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    when (keyCode) {
      // Back
      KeyEvent.KEYCODE_BACK -> {
        onBackPressed()
        // Returning true consumes Back, so only onBackPressed handles it.
        return true;
      }
      // Left
      KeyEvent.KEYCODE_DPAD_LEFT -> {
        // Left from inside the grid sends focus back to the Text button. Returning false still
        // lets the default handling run.
        if (mVerticalGridView.hasFocus()) {
          mTextButton.requestFocus()
        }
        return false
      }
    }
    return false
  }

  private fun setupUI() {
    Timber.d("Setting up ui()")
    mTitleTextView = findViewById(R.id.tv_title_text_view)
    mVerticalGridView = findViewById(R.id.tv_setting_subtitle_vertical_grid_view)
    mTextButton = findViewById(R.id.tv_setting_subtitle_text_button)
    mTextButton.setOnClickListener {
      mVerticalGridView.requestFocus()
    }
    // Focus, not click, rebuilds the grid, so moving the D-pad over the buttons previews each
    // list. Clicking only moves focus into the grid.
    mTextButton.setOnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        createVerticalGridView("text")
      }
    }
    mBackgroundButton = findViewById(R.id.tv_setting_subtitle_background_button)
    mBackgroundButton.setOnClickListener {
      mVerticalGridView.requestFocus()
    }
    mBackgroundButton.setOnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        createVerticalGridView("background")
      }
    }
    mWindowButton = findViewById(R.id.tv_setting_subtitle_window_button)
    mWindowButton.setOnClickListener {
      mVerticalGridView.requestFocus()
    }
    mWindowButton.setOnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        createVerticalGridView("window")
      }
    }
    mFontSizeButton = findViewById(R.id.tv_setting_subtitle_font_size_button)
    mFontSizeButton.setOnClickListener {
      mVerticalGridView.requestFocus()
    }
    mFontSizeButton.setOnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        createVerticalGridView("font_size")
      }
    }
    mTextEdgeStyleButton = findViewById(R.id.tv_setting_subtitle_text_edge_style_button)
    mTextEdgeStyleButton.setOnClickListener {
      mVerticalGridView.requestFocus()
    }
    mTextEdgeStyleButton.setOnFocusChangeListener { view, hasFocus ->
      if (hasFocus) {
        createVerticalGridView("text_edge_style")
      }
    }
    mResetButton = findViewById(R.id.tv_setting_subtitle_reset_button)
    mResetButton.setOnClickListener {
      resetPressed()
    }
  }

  /**
   * A null mode does nothing. An unrecognised mode leaves the title unchanged and shows an empty
   * grid. Each call builds new adapters that replace the grid's current ones.
   */
  private fun createVerticalGridView(mode: String?) {
    if (mode != null) {
      val listRowPresenter = ListRowPresenter()
      val vgvRowsAdapter = ArrayObjectAdapter(listRowPresenter)
      val cardPresenter: Presenter = SettingSubtitleItemPresenter(this,
        resources.getDimensionPixelSize(R.dimen.tv_setting_subtitle_card_width),
        resources.getDimensionPixelSize(R.dimen.tv_setting_subtitle_card_height))
      val listRowAdapter = ArrayObjectAdapter(cardPresenter)
      var strArrays: Array<String>
      when (mode) {
        "text" -> {
          // Set title
          mTitleTextView.text = getString(R.string.text)
          // Set subtitle menu contents
          strArrays = arrayOf("Black", "White", "Red", "Green", "Blue", "Yellow", "Magenta", "Cyan")
          strArrays.forEach {
            if (it != null) {
              val item = HashMap<String, String>()
              // Each card is a single-entry map keyed by the mode string, e.g. {"font_size" to
              // "125%"}. These are the same keys resetPressed writes to preferences.
              item[mode] = it
              listRowAdapter.add(item)
            } else {
              Timber.d("skipping : $it")
            }
          }
        }
        "background" -> {
          // Set title
          mTitleTextView.text = getString(R.string.background)
          // Set subtitle menu contents
          strArrays = arrayOf("None", "Black", "White", "Red", "Green", "Blue", "Yellow", "Magenta", "Cyan")
          strArrays.forEach {
            if (it != null) {
              val item = HashMap<String, String>()
              item[mode] = it
              listRowAdapter.add(item)
            } else {
              Timber.d("skipping : $it")
            }
          }
        }
        "window" -> {
          // Set title
          mTitleTextView.text = getString(R.string.window)
          // Set subtitle menu contents
          strArrays = arrayOf("None", "Black", "White", "Red", "Green", "Blue", "Yellow", "Magenta", "Cyan")
          strArrays.forEach {
            if (it != null) {
              val item = HashMap<String, String>()
              item[mode] = it
              listRowAdapter.add(item)
            } else {
              Timber.d("skipping : $it")
            }
          }
        }
        "font_size" -> {
          // Set title
          mTitleTextView.text = getString(R.string.font_size)
          // Set subtitle menu contents
          strArrays = arrayOf("50%", "75%", "100%", "125%", "150%", "175%", "200%")
          strArrays.forEach {
            if (it != null) {
              val item = HashMap<String, String>()
              item[mode] = it
              listRowAdapter.add(item)
            } else {
              Timber.d("skipping : $it")
            }
          }
        }
        "text_edge_style" -> {
          // Set title
          mTitleTextView.text = mTextEdgeStyleButton.text
          // Set subtitle menu contents
          strArrays = arrayOf("Raised", "Depressed", "Uniform", "Dropshadow")
          strArrays.forEach {
            if (it != null) {
              val item = HashMap<String, String>()
              item[mode] = it
              listRowAdapter.add(item)
            } else {
              Timber.d("skipping : $it")
            }
          }
        }
      }
      // The loop runs from 1 to size and reads index i - 1. Seven font sizes give seven rows,
      // reading indexes 0 to 6. An empty list gives no rows.
      val iThree = 1
      val pageSize = listRowAdapter.size()
      // One row per item, each row holding a single card
      for (i in iThree..pageSize) {
        val rowAdapter = ArrayObjectAdapter(cardPresenter)
        rowAdapter.add(listRowAdapter[i - 1])
        vgvRowsAdapter.add(ListRow(rowAdapter))
      }
      val bridgeAdapter = ItemBridgeAdapter(vgvRowsAdapter)
      mVerticalGridView.adapter = bridgeAdapter
    }
  }

  private fun resetPressed() {
    // Preference keys match the mode strings used for the grid items. apply() writes
    // asynchronously, so the toast can appear before the write lands.
    getSharedPreferences("SettingSubtitlle", MODE_PRIVATE)
      .edit()
      .apply {
        putString("text", getString(R.string.White))
        putString("background", getString(R.string.None))
        putString("window", getString(R.string.None))
        // The font size is stored as the literal "100%", not a string resource, matching the text
        // of its grid option.
        putString("font_size", "100%")
        putString("text_edge_style", getString(R.string.Uniform))
        apply()
      }
    Toast.makeText(this, R.string.save, Toast.LENGTH_SHORT).show()
  }
}
