/*
 * Builds a TV search screen with its own on-screen keyboards and shows matching products in a grid
 * of poster cards. createKeyboard creates three switchable keyboard layouts from the label arrays,
 * gives every button a generated view id and records it in buttonMap under a label string; the
 * set*Button methods then find those buttons by label and attach click handlers, so keyboard
 * creation must finish before any handler wiring. Each key press edits the search box, and the
 * TextWatcher passes every edit to postDelayedSearch, which waits one second and then calls either
 * search or loadPopularTitle. Both results paths fill the grid with rows of four cards, and voice
 * input blurs the window, launches speech recognition and writes the first result into the search
 * box.
 */
package com.misazo.activity.tv.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.RelatedProductCardPresenter
import com.misazo.activity.tv.presenter.RelatedProductCardPresenterDelegate
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import jp.wasabeef.blurry.Blurry
import timber.log.Timber

/**
 * Passes itself to each RelatedProductCardPresenter it builds as the delegate, so card focus
 * events come back to onItemFocus.
 */
class TVSearchFragment : Fragment(), RelatedProductCardPresenterDelegate {
    /**
     * Records the id of the focused card in focusID; the result grid's presenters report focus
     * through this call.
     */
    override fun onItemFocus(productElement: ProductElement) {
        Timber.d("Item focus at :" + productElement.id)
        focusID = productElement.id
    }

    /**
     * Set to the id of the first product each time search results or popular titles are shown.
     */
    var ID : Int? = 0
    var focusID : Int? = 0
    var chkFocusID : Int? = 0
    lateinit var mSearchBox: EditText
    lateinit var mKeyboadEngLayout: LinearLayout
    lateinit var mKeyboadThaiSpecialLayout: LinearLayout
    lateinit var mKeyboadThaiLayout: LinearLayout
    /**
     * Running indexes into keyEngSecondSection, keyThaiSecondSection and
     * keyThaiSpecialFirstSection while createKeyboard fills the key grids; each must be 0 when
     * createKeyboard starts, because the loops index the arrays through them.
     */
    var numEng : Int = 0
    var numThai : Int = 0
    var numThaiSpecial : Int = 0
    lateinit var mEngLanguageButton : Button
    lateinit var mThaiLanguageButton : Button
    lateinit var mThaiSpectalFristLanguageButton : Button
    lateinit var mThaiSpectalLanguageButton : Button
    lateinit var mThaiSpecialSecondLanguageButton : Button
    lateinit var mEngDelButton : Button
    lateinit var mThaiDelButton : Button
    lateinit var mThaiSpectalFristDelButton : Button
    lateinit var mEngSpacebarButton : Button
    lateinit var mThaiSpacebarButton : Button
    lateinit var mThaiSpectalFristSpacebarButton : Button
    lateinit var mEngVoiceSearchButton : Button
    lateinit var mThaiVoiceSearchButton : Button
    lateinit var mThaiSpectalFristVoiceSearchButton : Button

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * postDelayedSearch clears every pending message on it, so it must stay reserved for the
     * search debounce.
     */
    var mHandler: Handler = Handler()

    /**
     * Labels for the first row of the Eng layout: index 0 is the layout-switch key's text, while
     * indexes 1 to 3 serve only as buttonMap keys, since those buttons show icons instead of text.
     */
    val keyEngFirstSection = arrayOf(
        "\u0e01\u0e02\u0e04",
        "spacebar",
        "backspace",
        "voice"
        )
    /**
     * 36 labels, used in order as 6 rows of 6 by createKeyboard; changing the count means changing
     * the row loop too.
     */
    val keyEngSecondSection = arrayOf(
        "a", "b", "c", "d", "e", "f","g",
        "h", "i", "j", "k", "l", "m","n",
        "o", "p", "q", "r", "s", "t", "u",
        "v", "w", "x", "y", "z", "1", "2",
        "3", "4", "5", "6", "7", "8", "9",
        "0"
        )
    /**
     * Shared by the first rows of both the Thai and ThaiSpecial layouts; the "Thai" or
     * "ThaiSpecial" suffix added to each label keeps their buttonMap keys apart.
     */
    val keyThaiFirstSection = arrayOf(
        "ABC123",
        "spacebar",
        "backspace",
        "voice"
    )
    /**
     * 42 labels, used in order as 7 rows of 6 by createKeyboard.
     */
    val keyThaiSecondSection = arrayOf(
        "\u0e01", "\u0e02", "\u0e04","\u0e07","\u0e08","\u0e09","\u0e0a",
        "\u0e14", "\u0e15", "\u0e16","\u0e17","\u0e19","\u0e1a","\u0e1b",
        "\u0e1c", "\u0e1d", "\u0e1e","\u0e1f","\u0e20","\u0e21","\u0e22",
        "\u0e23", "\u0e25", "\u0e27","\u0e2a","\u0e2b","\u0e2d","\u0e30",
        "\u0e32","\u0e33","\u0e34","\u0e35","\u0e36","\u0e37","\u0e38","\u0e39",
        "\u0e40","\u0e41","\u0e43","\u0e44","\u0e42","\u0e31"
    )
    /**
     * Index 0 is the key that switches to the ThaiSpecial layout and shows an icon; the remaining
     * entries are typed into the search box.
     */
    val keyThaiThirdSection = arrayOf(
        "\u25b2",
        "\u0e48",
        "\u0e49",
        "\u0e4a",
        "\u0e4b"
        )
    /**
     * 24 labels, used in order as 4 rows of 6 by createKeyboard.
     */
    val keyThaiSpecialFirstSection = arrayOf(
        "\u0e03","\u0e05","\u0e06","\u0e0b",
        "\u0e0c","\u0e0d","\u0e0e","\u0e0f",
        "\u0e10","\u0e11","\u0e12","\u0e13",
        "\u0e18","\u0e24","\u0e26","\u0e28",
        "\u0e29","\u0e2c","\u0e2e","\u0e2f",
        "\u0e46","\u0e3a","\u0e47","\u0e4c"
        )
    /**
     * Index 0 switches layouts and shows an icon; the rest are typed.
     */
    val keyThaiSpecialSecondSection = arrayOf(
        "\u25bc",
        "\u0e4d"
    )

    /**
     * Maps a key label to the generated view id of its button; labels from the grid sections and
     * third rows are stored bare, first-row labels with a layout suffix, and a repeated label
     * would overwrite the earlier id.
     */
    var buttonMap: MutableMap<String, Int?> = mutableMapOf()

    /**
     * Scratch reference reassigned by every lookup loop; listeners never read it, so it holds no
     * lasting meaning.
     */
    lateinit var mButton : Button
    lateinit var mSearchOptionButton : Button
    lateinit var mSearchResultVerticalGridView: VerticalGridView

    companion object {
        var REQUEST_CODE = 2334
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tv_search, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Runs the wiring in a fixed order: setupUI creates every key and fills buttonMap, and only
     * then can setLanguageButton, setButton and the others find buttons by label; reversing the
     * order makes the !! lookups throw.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSearchBox = view.findViewById(R.id.tv_search_box)!!
        mSearchResultVerticalGridView = view.findViewById(R.id.tv_search_result_vertical_grid_view)!!
        mSearchResultVerticalGridView.itemAlignmentOffset


        (mSearchBox as TextView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every change to the text, including each setText made by the on-screen keys and by
            // voice input, restarts the search debounce from here.
            override fun afterTextChanged(s: Editable?) {
                postDelayedSearch()
            }
        })


        // On the IME search action this only drops focus and hides the soft keyboard; the query
        // itself is already pending through the TextWatcher debounce.
        mSearchBox.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                mSearchBox.clearFocus()
                val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputManager?.hideSoftInputFromWindow(textView.windowToken, 0)
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs.
            return@setOnEditorActionListener false
        }

        mSearchOptionButton = view.findViewById(R.id.tv_search_filter_button)
        val font = ResourcesCompat.getFont(requireActivity(), R.font.notosans)
        mSearchOptionButton.setTypeface(font)

        // Opens TVSearchOptionActivity with a fade transition instead of the default animation.
        mSearchOptionButton.setOnClickListener {
            startActivity(Intent(requireActivity(), TVSearchOptionActivity::class.java))
            requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        setupUI()
        setLanguageButton()
        setButton()
        setDelButton()
        setSpacebarButton()
        setVoiceSearchButton()

    }

    /**
     * Removes any voice-search blur, reloads popular titles when the box is empty, hides the soft
     * keyboard, and chooses whether the search box can take focus based on the hardware keyboard.
     */
    override fun onResume() {
        super.onResume()

        // Clears the overlay that blurEverything laid over the window before speech recognition
        // started; a failure is only logged.
        try {
            val root = requireActivity().window.decorView.rootView
            Blurry.delete(root as ViewGroup)
        } catch (e : Exception) {
            Timber.e("Blurry error : "+e)
        }

        if(mSearchBox.text.toString() == null || mSearchBox.text.toString() == "") {
            loadPopularTitle()
        }

        // A separate Handler is used here so that postDelayedSearch, which clears all messages on
        // mHandler, cannot cancel this hide; the isAdded check covers the fragment being detached
        // during the 500 ms wait.
        Handler().postDelayed({
            if(isAdded && activity != null) {
                val inputManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputManager?.hideSoftInputFromWindow(mSearchBox.windowToken, 0)
            }
        }, 500)

        // With a QWERTY hardware keyboard the box takes focus for direct typing, and
        // FLAG_ALT_FOCUSABLE_IM changes how the window interacts with the input method; without
        // one the box cannot take focus, so D-pad focus stays on the on-screen keys.
        if(isKeyboardConnected()) {
            mSearchBox.isFocusable = true
            mSearchBox.requestFocus()
            Timber.d("isKeyboardConnected")

            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )

        } else {
            mSearchBox.isFocusable = false
        }
    }

    /**
     * Must run before any method that looks buttons up by label, because createKeyboard is what
     * fills buttonMap.
     */
    @SuppressLint("SetTextI18n")
    private fun setupUI() {
        // Look up the three keyboard container layouts

        mKeyboadEngLayout = view?.findViewById(R.id.tv_search_keyboard_eng_layout)!!
        mKeyboadThaiLayout = view?.findViewById(R.id.tv_search_keyboard_thai_layout)!!
        mKeyboadThaiSpecialLayout = view?.findViewById(R.id.tv_search_keyboard_thai_Special_layout)!!

        // Build the on-screen keyboards and show the English one first
        createKeyboard()
        onThaiLanguageButtonPressed()
    }

    /**
     * Builds all three layouts in code, one horizontal LinearLayout per row, and registers each
     * button's generated id in buttonMap through genViewIDForButton.
     */
    private fun createKeyboard() {
        // sWide is the width of wide keys; sNorm, a height dimension, is used as both width and
        // height of ordinary keys, so those keys are square.
        val sWide = resources.getDimensionPixelSize(R.dimen.tv_search_character_button_width_wide)
        val sNorm = resources.getDimensionPixelSize(R.dimen.tv_search_character_button_height)


        //================ Eng Keyboard ================//
        val rows1 = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
        mKeyboadEngLayout.addView(rows1)

        var ButtonT: Button

        // First row of four: label key, spacebar, backspace and microphone, in that order; later
        // wiring reads the same indexes 0 to 3.
        for (i in 0 until keyEngFirstSection.size) {
            ButtonT = Button(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.WHITE)
                textSize = 16f
                setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                // Indexes 0 and 1, the label key and the spacebar, get the wide width.
                layoutParams.width = if (i <= 1) sWide else sNorm
                layoutParams.height = sNorm
                when (i) {
                    0 -> {
                        text = keyEngFirstSection[i]
                    }
                    1 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_space_bar_24)
                    }
                    2 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_backspace_24)
                    }
                    3 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_mic_24)
                    }
                }
            }.also {
                setMargins(it, 3, 3, 3, 3)
                // The "Eng" suffix is required because the three first rows share the spacebar,
                // backspace and voice labels; without it the later layouts would overwrite these
                // ids.
                val ButtonID= genViewIDForButton((keyEngFirstSection[i]+"Eng"))
                it.id = ButtonID
                rows1.addView(it)
                Timber.d("Create Button ID : "+ButtonID)
            }
        }

        // Six rows of six keys take all 36 labels; numEng advances once per key, ending at 36.
        for(i in 1 until 7) {
            val rows2 = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
            }
            mKeyboadEngLayout.addView(rows2)

            for (i in 1 until 7) {
                val ButtonT = Button(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    text = keyEngSecondSection[numEng]
                    setTextColor(Color.WHITE)
                    textSize = 16f
                    setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                    layoutParams.width = sNorm
                    layoutParams.height = sNorm
                }.also {
                    setMargins(it, 3, 3, 3, 3)
                    val ButtonID = genViewIDForButton(keyEngSecondSection[numEng])
                    it.id = ButtonID
                    rows2.addView(it)
                }
                numEng++
            }
        }

        //====================Thai Keyboard====================//


        val rows11 = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
        mKeyboadThaiLayout.addView(rows11)

        for (i in 0 until keyThaiFirstSection.size) {
            ButtonT = Button(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.WHITE)
                textSize = 16f
                setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                layoutParams.width = if (i <= 1) sWide else sNorm
                layoutParams.height = sNorm
                when (i) {
                    0 -> {
                        text = keyThaiFirstSection[i]
                    }
                    1 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_space_bar_24)
                    }
                    2 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_backspace_24)
                    }
                    3 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_mic_24)
                    }
                }
            }.also {
                setMargins(it, 3, 3, 3, 3)
                val ButtonID = genViewIDForButton((keyThaiFirstSection[i]+"Thai"))
                it.id = ButtonID
                rows11.addView(it)
            }
        }

        // Seven rows of six take all 42 labels, ending numThai at 42.
        for(i in 1 until 8) {
            val rows22 = LinearLayout(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
            }
            mKeyboadThaiLayout.addView(rows22)

            for (i in 1 until 7) {
                ButtonT = Button(requireContext()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    text = keyThaiSecondSection[numThai]
                    setTextColor(Color.WHITE)
                    textSize = 16f
                    setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                    layoutParams.width = sNorm
                    layoutParams.height = sNorm
                }.also {
                    setMargins(it, 3, 3, 3, 3)
                    val ButtonID = genViewIDForButton(keyThaiSecondSection[numThai])
                    it.id = ButtonID
                    rows22.addView(it)
                }
                numThai++
            }
        }

        // Third Thai row: a wide icon key that switches to the ThaiSpecial layout, followed by the
        // typed keys.
        val rows33 = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
        mKeyboadThaiLayout.addView(rows33)

        for (i in 0 until keyThaiThirdSection.size) {
            ButtonT = Button(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.WHITE)
                textSize = 16f
                setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                // Only the switch key at index 0 is wide.
                layoutParams.width = if (i == 0) sWide else sNorm
                layoutParams.height = sNorm
                when (i) {
                    0 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_upload_24)
                    }
                    else -> {
                        text = keyThaiThirdSection[i]
                    }
                }
            }.also {
                setMargins(it, 3, 3, 3, 3)
                val ButtonID = genViewIDForButton(keyThaiThirdSection[i])
                it.id = ButtonID
                rows33.addView(it)
            }
        }

        //====================Thai Special Keyboard====================//

        val rows111 = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
        mKeyboadThaiSpecialLayout.addView(rows111)

        // The ThaiSpecial first row reuses the Thai first-row labels, told apart in buttonMap by
        // the "ThaiSpecial" suffix.
        for (i in 0 until keyThaiFirstSection.size) {
            ButtonT = Button(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.WHITE)
                textSize = 16f
                setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                layoutParams.width = if (i <= 1) sWide else sNorm
                layoutParams.height = sNorm
                when (i) {
                    0 -> {
                        text = keyThaiFirstSection[i]
                    }
                    1 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_space_bar_24)
                    }
                    2 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_backspace_24)
                    }
                    3 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_mic_24)
                    }
                }
            }.also {
                setMargins(it, 3, 3, 3, 3)
                val ButtonID = genViewIDForButton((keyThaiFirstSection[i]+"ThaiSpecial"))
                it.id = ButtonID
                rows111.addView(it)
            }
        }

        // Four rows of six take all 24 labels of keyThaiSpecialFirstSection.
        for(i in 1 until 5) {
            val rows222 = LinearLayout(requireActivity()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                orientation = LinearLayout.HORIZONTAL
            }
            mKeyboadThaiSpecialLayout.addView(rows222)

            for (i in 1 until 7) {
                ButtonT = Button(requireActivity()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    text = keyThaiSpecialFirstSection[numThaiSpecial]
                    setTextColor(Color.WHITE)
                    textSize = 16f
                    setBackground(requireActivity().getDrawable(R.drawable.button_on_select))
                    layoutParams.width = sNorm
                    layoutParams.height = sNorm
                }.also {
                    setMargins(it, 3, 3, 3, 3)
                    val ButtonID = genViewIDForButton(keyThaiSpecialFirstSection[numThaiSpecial])
                    it.id = ButtonID
                    rows222.addView(it)
                }
                numThaiSpecial++
            }
        }

        val rows333 = LinearLayout(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.HORIZONTAL
        }
        mKeyboadThaiSpecialLayout.addView(rows333)

        // Last ThaiSpecial row: a wide icon key at index 0 that switches layouts, then the typed
        // keys.
        for (i in 0 until keyThaiSpecialSecondSection.size) {
            ButtonT = Button(requireContext()).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setTextColor(Color.WHITE)
                textSize = 16f
                layoutParams.width = if (i == 0) sWide else sNorm
                layoutParams.height = sNorm
                when (i) {
                    0 -> {
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.baseline_download_24)
                    }
                    else -> {
                        text = keyThaiSpecialSecondSection[i]
                    }
                }
            }.also {
                setMargins(it, 3, 3, 3, 3)
                val ButtonID = genViewIDForButton(keyThaiSpecialSecondSection[i])
                it.id = ButtonID
                rows333.addView(it)
            }
        }
    }

    /**
     * Applies margins only when the layout params support them; LinearLayout.LayoutParams does, so
     * every key gets 3-pixel margins on each side.
     */
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            val p = view.layoutParams as ViewGroup.MarginLayoutParams
            p.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    /**
     * View.generateViewId returns an id not in use by other generated ids, and the label keeps it
     * for later lookup; calling it twice with one label keeps only the newer id in the map.
     */
    fun genViewIDForButton(buttonString: String): Int {
        val viewID: Int = View.generateViewId()
        buttonMap[buttonString] = viewID
        return viewID
    }

    fun getViewIDForButtonString(buttonString: String): Int? {
        return buttonMap[buttonString]
    }

    /**
     * Throws if the label was never registered or its button is no longer in this fragment's view,
     * because of the two !! operators.
     */
    fun setFocusButton(buttonString: String) {
        val ButtonID = getViewIDForButtonString(buttonString)
        mButton = view?.findViewById(ButtonID!!)!!
        mButton.requestFocus()
    }

    fun setFocusable() {
        var ButtonID : Int?
        for (i in keyEngFirstSection) {
            ButtonID = getViewIDForButtonString((i+"Eng"))
            mButton = view?.findViewById(ButtonID!!)!!
            mButton.isFocusable=false
        }
        for (i in keyEngSecondSection) {
            ButtonID = getViewIDForButtonString(i)
            mButton = view?.findViewById(ButtonID!!)!!
            mButton.isFocusable=false
        }
    }

    /**
     * Connects the five layout-switch keys: the Eng and ThaiSpecial last-row keys call
     * onEngLanguageButtonPressed, the Thai and ThaiSpecial first-row keys call
     * onThaiLanguageButtonPressed, and the Thai third-row key calls
     * onThaiSpecialLanguageButtonPressed.
     */
    private fun setLanguageButton() {
        val ButtonIDEng = getViewIDForButtonString((keyEngFirstSection[0]+"Eng"))
        val ButtonIDThai = getViewIDForButtonString((keyThaiFirstSection[0]+"Thai"))
        val ButtonIDThaiSpectalFristLanguage = getViewIDForButtonString((keyThaiFirstSection[0]+"ThaiSpecial"))
        val ButtonIDThaiSpectalLanguage = getViewIDForButtonString((keyThaiThirdSection[0]))
        val ButtonIDThaiSpectalSecondLanguage = getViewIDForButtonString((keyThaiSpecialSecondSection[0]))

        mEngLanguageButton = view?.findViewById(ButtonIDEng!!)!!
        mThaiLanguageButton = view?.findViewById(ButtonIDThai!!)!!
        mThaiSpectalFristLanguageButton = view?.findViewById(ButtonIDThaiSpectalFristLanguage!!)!!
        mThaiSpectalLanguageButton = view?.findViewById(ButtonIDThaiSpectalLanguage!!)!!
        mThaiSpecialSecondLanguageButton = view?.findViewById(ButtonIDThaiSpectalSecondLanguage!!)!!

        mEngLanguageButton.setOnClickListener { onEngLanguageButtonPressed() }
        mThaiLanguageButton.setOnClickListener { onThaiLanguageButtonPressed() }
        mThaiSpectalFristLanguageButton.setOnClickListener { onThaiLanguageButtonPressed() }
        mThaiSpectalLanguageButton.setOnClickListener { onThaiSpecialLanguageButtonPressed() }
        mThaiSpecialSecondLanguageButton.setOnClickListener { onEngLanguageButtonPressed() }
    }

    /**
     * Shows only mKeyboadThaiLayout and moves focus to its first-row switch key, so D-pad focus
     * never remains on a button that has just been hidden.
     */
    private fun onEngLanguageButtonPressed() {
        mKeyboadEngLayout.visibility = View.GONE
        mKeyboadThaiLayout.visibility = View.VISIBLE
        mKeyboadThaiSpecialLayout.visibility = View.GONE

        setFocusButton((keyThaiFirstSection[0]+"Thai"))
    }

    /**
     * Shows only mKeyboadEngLayout and focuses its first-row switch key; setupUI calls this to
     * choose the starting layout.
     */
    private fun onThaiLanguageButtonPressed() {
        mKeyboadEngLayout.visibility = View.VISIBLE
        mKeyboadThaiLayout.visibility = View.GONE
        mKeyboadThaiSpecialLayout.visibility = View.GONE

        setFocusButton((keyEngFirstSection[0]+"Eng"))
    }

    /**
     * Shows only mKeyboadThaiSpecialLayout and focuses its last-row switch key.
     */
    private fun onThaiSpecialLanguageButtonPressed() {
        mKeyboadEngLayout.visibility = View.GONE
        mKeyboadThaiLayout.visibility = View.GONE
        mKeyboadThaiSpecialLayout.visibility = View.VISIBLE

        setFocusButton((keyThaiSpecialSecondSection[0]))
    }

    /**
     * All three backspace keys share one handler that edits the same search box.
     */
    private fun setDelButton() {
        val ButtonIDEng = getViewIDForButtonString((keyEngFirstSection[2]+"Eng"))
        val ButtonIDThai = getViewIDForButtonString((keyThaiFirstSection[2]+"Thai"))
        val ButtonIDThaiSpectal = getViewIDForButtonString((keyThaiFirstSection[2]+"ThaiSpecial"))

        mEngDelButton = view?.findViewById(ButtonIDEng!!)!!
        mThaiDelButton = view?.findViewById(ButtonIDThai!!)!!
        mThaiSpectalFristDelButton = view?.findViewById(ButtonIDThaiSpectal!!)!!

        mEngDelButton.setOnClickListener { onDelButtonPressed() }
        mThaiDelButton.setOnClickListener { onDelButtonPressed() }
        mThaiSpectalFristDelButton.setOnClickListener { onDelButtonPressed() }

    }

    /**
     * Does nothing on an empty box; otherwise drops the last character, for example "abc" becomes
     * "ab".
     */
    private fun onDelButtonPressed() {
        val text = mSearchBox.text.toString()

        if(mSearchBox.text.toString() != null && mSearchBox.text.toString() != "") {
            mSearchBox.setText(text.substring(0, text.length - 1))

            // setText has already triggered the TextWatcher; this second call clears that pending
            // callback and posts a new one, so only one delayed search is waiting.
            postDelayedSearch()
        }
    }

    private fun setSpacebarButton() {
        val ButtonIDEng = getViewIDForButtonString((keyEngFirstSection[1]+"Eng"))
        val ButtonIDThai = getViewIDForButtonString((keyThaiFirstSection[1]+"Thai"))
        val ButtonIDThaiSpectal = getViewIDForButtonString((keyThaiFirstSection[1]+"ThaiSpecial"))

        mEngSpacebarButton = view?.findViewById(ButtonIDEng!!)!!
        mThaiSpacebarButton = view?.findViewById(ButtonIDThai!!)!!
        mThaiSpectalFristSpacebarButton = view?.findViewById(ButtonIDThaiSpectal!!)!!

        mEngSpacebarButton.setOnClickListener { onSpacebarButtonPressed() }
        mThaiSpacebarButton.setOnClickListener { onSpacebarButtonPressed() }
        mThaiSpectalFristSpacebarButton.setOnClickListener { onSpacebarButtonPressed() }
    }

    /**
     * Appends one space; the resulting setText starts the debounce through the TextWatcher.
     */
    private fun onSpacebarButtonPressed() {
        mSearchBox.setText(mSearchBox.text.toString() + " ")
    }

    private fun setVoiceSearchButton() {
        val ButtonIDEng = getViewIDForButtonString((keyEngFirstSection[3]+"Eng"))
        val ButtonIDThai = getViewIDForButtonString((keyThaiFirstSection[3]+"Thai"))
        val ButtonIDThaiSpectal = getViewIDForButtonString((keyThaiFirstSection[3]+"ThaiSpecial"))

        mEngVoiceSearchButton = view?.findViewById(ButtonIDEng!!)!!
        mThaiVoiceSearchButton = view?.findViewById(ButtonIDThai!!)!!
        mThaiSpectalFristVoiceSearchButton = view?.findViewById(ButtonIDThaiSpectal!!)!!

        mEngVoiceSearchButton.setOnClickListener { getSpeechInput() }
        mThaiVoiceSearchButton.setOnClickListener { getSpeechInput() }
        mThaiSpectalFristVoiceSearchButton.setOnClickListener { getSpeechInput() }
    }


    /**
     * Sends a free-form recognition request tagged with the "th-TH" language and blurs the window
     * while the recognizer is in front; request code 10 links it to onActivityResult.
     */
    private  fun getSpeechInput() {

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "th-TH");


        // When no activity can handle the intent, only a log line is written and nothing is
        // blurred.
        if(intent.resolveActivity(requireActivity().packageManager) != null) {
            blurEverything()
            startActivityForResult(intent, 10)
        }
        else {
            Timber.d("Your Device Don't Support Speech Input")
        }
    }

    /**
     * Handles only request code 10 with RESULT_OK and data; a cancelled recognition changes
     * nothing, and the blur is removed in onResume either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode) {
            10 -> if(resultCode == Activity.RESULT_OK && data != null) {
                // The first entry of the results list is used as the query; a missing results
                // extra throws at !!.
                val res: ArrayList<String> = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)!!
                Timber.d("Your Device Speech Input : "+res[0])
                // Replacing the text triggers the TextWatcher, so the spoken query is searched
                // after the one-second debounce.
                mSearchBox.setText(res[0])
            }
        }
    }

    /**
     * Gives every typed key a listener that appends its own label; each lambda captures the loop
     * variable i, so reassigning mButton does not affect which text a key types.
     */
    private fun setButton() {
        var ButtonID : Int?
        for (i in keyEngSecondSection) {
            ButtonID = getViewIDForButtonString(i)
            mButton = view?.findViewById(ButtonID!!)!!
            mButton.setOnClickListener { onButtonPressed(i) }
        }
        for (i in keyThaiSecondSection) {
            ButtonID = getViewIDForButtonString(i)
            mButton = view?.findViewById(ButtonID!!)!!
            mButton.setOnClickListener { onButtonPressed(i) }
        }
        for (i in keyThaiThirdSection) {
            ButtonID = getViewIDForButtonString(i)
            // Index 0 of this row is the layout-switch key, already wired in setLanguageButton, so
            // it gets no typing listener here.
            if(i != keyThaiThirdSection[0]) {
                mButton = view?.findViewById(ButtonID!!)!!
                mButton.setOnClickListener { onButtonPressed(i) }
            }
        }
        for (i in keyThaiSpecialFirstSection) {
            ButtonID = getViewIDForButtonString(i)
            mButton = view?.findViewById(ButtonID!!)!!
            mButton.setOnClickListener { onButtonPressed(i) }
        }
        for (i in keyThaiSpecialSecondSection) {
            ButtonID = getViewIDForButtonString(i)
            if(i != keyThaiSpecialSecondSection[0]) {
                mButton = view?.findViewById(ButtonID!!)!!
                mButton.setOnClickListener { onButtonPressed(i) }
            }
        }
    }

    /**
     * Appends the key's label at the end of the text; the resulting setText starts the debounce
     * through the TextWatcher.
     */
    private fun onButtonPressed(buttonString: String) {
        mSearchBox.setText(mSearchBox.text.toString() + buttonString)
    }

    /**
     * Debounces input: each call cancels whatever is pending on mHandler and posts a new action
     * one second later. Example: typing "a" at 0 ms and "b" at 400 ms cancels the first post, so
     * one search for "ab" runs at 1400 ms. An empty box loads popular titles after the same delay.
     */
    private fun postDelayedSearch() {
        Timber.d("Posting delayed search")
        mHandler.removeCallbacksAndMessages(null)
        if(mSearchBox.text.toString() != null && mSearchBox.text.toString() != "") {
            mHandler.postDelayed({
                if(isAdded && activity != null) {
                    search()
                }
            }, 1000)
        } else {
            mHandler.postDelayed({
                if(isAdded && activity != null) {
                    loadPopularTitle()
                }
            }, 1000)
        }
    }

    /**
     * Requests page 1 with 20 results per page and hands onSearchResult and onSearchFailed to
     * MonoMaxAPI as callbacks.
     */
    private fun search() {
        val q = mSearchBox.text.toString()
        if (q.isNullOrEmpty() or q.equals("", true)) {
            Timber.d("q is empty , do nothing")
        } else {
            Timber.d("calling search api , q = $q")
            MonoMaxAPI.getSearchResult(
                activity = requireActivity(),
                q = q,
                page = 1,
                perPage = 20,
                ::onSearchResult,
                ::onSearchFailed
            )

            // The keyword is logged as soon as the request is made, whatever its outcome.
            MonoTracker.log(requireActivity(), MonoTrackerCategory.Search, MonoTrackerAction.KeywordSearched, q)
        }
    }

    /**
     * A null or empty list clears the grid by removing its adapter; otherwise the cards are
     * grouped into rows of four, each row a ListRow shown through an ItemBridgeAdapter.
     */
    internal fun onSearchResult(productList: List<ProductElement>?) {
        Timber.d("on search result : $productList")
        if (productList.isNullOrEmpty()) {
            mSearchResultVerticalGridView.adapter = null
        } else {



            val rowPresenter = ListRowPresenter()
            val rowsAdapter = ArrayObjectAdapter(rowPresenter)

            val posterCardPresenter = RelatedProductCardPresenter(
                activity = requireActivity(),
                width = resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
                height = resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
                isSearchMode = true,
                this
            )

            val favoritesAdapter = ArrayObjectAdapter(posterCardPresenter)

            // The first product's id must not be null, since !! throws otherwise.
            ID = productList[0].id!!

            productList.forEach {
                if (it != null) {
                    favoritesAdapter.add(it)
                } else {
                    Timber.d("skipping : $it")
                }
            }


            // Lay the results out in rows of four cards; the last row holds what is left.
            val numRow: Int = (favoritesAdapter.size() + 3) / 4

            // Example: 10 products give numRow = (10 + 3) / 4 = 3, so the rows hold 4, 4 and 2
            // cards, and i ends at 12.
            var i = 0
            // i always equals (row - 1) × 4 + (column - 1).
            for (row in 1..numRow) {
                val row2Adapter = ArrayObjectAdapter(posterCardPresenter)
                for (column in 1..4) {
                    // This check stops the partial last row from reading past the end of
                    // favoritesAdapter.
                    if (i < favoritesAdapter.size()) row2Adapter.add(favoritesAdapter[i])
                    i++
                }
                rowsAdapter.add(ListRow(row2Adapter))
            }


            // The grid's adapter is replaced as a whole, so the previous results or popular titles
            // disappear at once.
            val adapter = ItemBridgeAdapter(rowsAdapter)
            mSearchResultVerticalGridView.adapter = adapter

        }
    }

    /**
     * Only logs; the grid keeps whatever it showed before the failed request.
     */
    internal fun onSearchFailed(message: String?) {
        Timber.d("on search failed : $message")
    }

    /**
     * Shows popular titles in the same grid that search results use; it runs when the box is empty
     * on resume or after the debounce.
     */
    private fun loadPopularTitle() {
        Timber.d("Loading popular keyword")

        MonoMaxAPI.getSearchPopularTitle(
            activity = requireActivity(),
            ::onLoadPopularTitleSuccess,
            ::onLoadPopularTitleFailed
        )

    }

    /**
     * Reads popularTitleList[0].id first, so the list must hold at least one entry with a non-null
     * id; the rest follows the same rows-of-four layout as onSearchResult.
     */
    internal fun onLoadPopularTitleSuccess(popularTitleList: List<ProductElement>) {

        val rowPresenter = ListRowPresenter()
        val rowsAdapter = ArrayObjectAdapter(rowPresenter)


        val posterCardPresenter = RelatedProductCardPresenter(
            activity = requireActivity(),
            width = resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            height = resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
            isSearchMode = true,
            this
        )

        val favoritesAdapter = ArrayObjectAdapter(posterCardPresenter)

        ID = popularTitleList[0].id!!

        popularTitleList.forEach {
            if (it != null) {
                favoritesAdapter.add(it)
            } else {
                Timber.d("skipping : $it")
            }
        }

        // Example: 7 titles give (7 + 3) / 4 = 2 rows, holding 4 and 3 cards.
        val numRow: Int = (favoritesAdapter.size() + 3) / 4
        Timber.d("on popular search failed : $numRow")

        var i = 0
        // The same rows-of-four layout as search results.
        for (row in 1..numRow) {
            val row2Adapter = ArrayObjectAdapter(posterCardPresenter)
            for (column in 1..4) {
                if (i < favoritesAdapter.size()) row2Adapter.add(favoritesAdapter[i])
                i++
            }
            rowsAdapter.add(ListRow(row2Adapter))
        }


        // Replaces any earlier grid adapter, search results included.
        val adapter = ItemBridgeAdapter(rowsAdapter)
        mSearchResultVerticalGridView.adapter = adapter

    }

    /**
     * Only logs; the grid keeps whatever it showed before.
     */
    internal fun onLoadPopularTitleFailed(message: String?) {
        Timber.d("on popular title failed : $message")
    }

    /**
     * True only for a QWERTY keyboard configuration; other hardware keyboard types count as not
     * connected.
     */
    private fun isKeyboardConnected(): Boolean {
        return resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY
    }

    /**
     * Lays an animated blurred copy of the whole window, with a translucent black tint, over the
     * root view; onResume removes it, and any exception is logged and ignored.
     */
    private fun blurEverything() {
        try {
            val root = requireActivity().window.decorView.rootView
            // Radius 10 and sampling 8 set the blur strength and downscale factor; async builds
            // the blur off the main thread, and animate fades it in over 500 ms.
            Blurry.with(requireActivity())
                .radius(10)
                .sampling(8)
                .color(Color.argb(66,0,0,0))
                .async()
                .animate(500)
                .onto(root as ViewGroup)
        } catch (e: Exception) {
            Timber.e("wasabeef error")
        }
    }

}
