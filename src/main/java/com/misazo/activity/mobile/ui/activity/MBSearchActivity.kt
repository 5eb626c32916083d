/*
 * Runs a search screen with two modes, chosen by whether the text field is empty. While text is
 * present, each edit starts a keyword search whose results fill mRecyclerView as a three-column
 * poster grid, and the tag section is hidden. While the field is empty, mRecyclerView shows the
 * popular-title list, and a tag section (kind, genre, sort) filters a second poster grid in
 * mTagProductListRecyclerView. The tag buttons are built from server options, and the mCurrentTag*
 * fields hold the selection that each product-list request sends. onCreate binds the views, then
 * onResume starts the popular-title and option loads; every network callback returns early once
 * the activity is destroyed.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.SearchOptionElement
import com.misazo.activity.api.model.SearchOptionsResponse
import com.misazo.activity.api.model.SearchProductListResponse
import com.misazo.activity.mobile.ui.adapter.MBPopularTitleAdapter
import com.misazo.activity.mobile.ui.adapter.MBPopularTitleAdapterDelegate
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapterDelete
import com.misazo.activity.util.ItemOffsetDecoration
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

/**
 * Acts as the delegate passed to MBPosterGridAdapter (for both poster grids) and to
 * MBPopularTitleAdapter, so taps in those lists come back to the overrides below.
 */
class MBSearchActivity : AppCompatActivity(), MBPosterGridAdapterDelete, MBPopularTitleAdapterDelegate {

    private lateinit var mToolbar: Toolbar
    private lateinit var mSearchText: EditText
    private lateinit var mClearButton: ImageButton
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSearchResultTextView: TextView
    /**
     * Stays null until popular titles load; onResume treats null as "not loaded yet", so a failed
     * load is retried on the next resume.
     */
    private var mPopularTitleAdapter: MBPopularTitleAdapter? = null
    /**
     * Offset decoration for the keyword-result grid, created once and reused because bindPopular
     * removes it from mRecyclerView and a later search adds it back.
     */
    private var mItemOffsetDecoration: ItemOffsetDecoration? = null
    /**
     * Offset decoration for the tag product grid; that view never shows the linear list, so once
     * added it stays.
     */
    private var mItemOffsetDecoration2: ItemOffsetDecoration? = null
    /**
     * Counter that stamps each keyword search. Callbacks act only if their stamp is still the
     * latest: typing "a" then "ab" issues 1 and 2, so a late response for 1 is dropped because 1
     * != 2.
     */
    private var mSearchSequence: Int = 0
    /**
     * Selected tag keys start as "all", "all" and "popular". Server options with default == true
     * overwrite them, and so do tag clicks; loadSearchProductList sends all three.
     */
    private var mCurrentTagKind: String = "all"
    private var mCurrentTagGenre: String = "all"
    private var mCurrentTagSort: String = "popular"

    private lateinit var mTagHeader: TextView
    private lateinit var mTagKindContainer: LinearLayout
    private lateinit var mTagGenreContainer: LinearLayout
    private lateinit var mTagSortContainer: LinearLayout
    private lateinit var mTagKindScrollView: HorizontalScrollView
    private lateinit var mTagGenreScrollView: HorizontalScrollView
    private lateinit var mTagSortScrollView: HorizontalScrollView
    private lateinit var mTagProductListRecyclerView: RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_search)
        mToolbar = findViewById(R.id.mb_search_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mSearchText = findViewById(R.id.mb_search_edit_text)
        // The IME search action only hides the keyboard and consumes the event by returning true;
        // the search itself is already run by the text watcher on every change.
        mSearchText.imeOptions = EditorInfo.IME_ACTION_SEARCH
        mSearchText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                ViewUtil.hideKeyboard(this, mSearchText)
                true
            } else {
                false
            }
        }


        @Suppress("RemoveExplicitSuperQualifier")
        mSearchText.addTextChangedListener(object : TextWatcher {
            // mClearButton is assigned a few lines later, which is fine because this callback
            // fires only on a later text change. Any non-empty text fires a new search, so each
            // keystroke makes a request.
            override fun afterTextChanged(p0: Editable?) {
                val length: Int = mSearchText.text.toString().length
                if (length > 0) {
                    search()
                    mClearButton.visibility = View.VISIBLE
                } else {
                    mClearButton.visibility = View.INVISIBLE
                }
                // An empty field restores the popular list and tag section. If popular titles have
                // not loaded yet, bindPopular binds a null adapter, and onLoadPopularTitleSuccess
                // fills it in later.
                if (mSearchText.text.length == 0) {
                    bindPopular()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }
        })
        mClearButton = findViewById(R.id.mb_search_clear_button)
        // Clearing the text fires afterTextChanged with length 0, which hides this button and
        // calls bindPopular.
        mClearButton.setOnClickListener {
            mSearchText.text.clear()
        }
        // Starts hidden to match the empty field; the watcher toggles it afterwards.
        mClearButton.visibility = View.INVISIBLE
        mSearchResultTextView = findViewById(R.id.mb_search_result_text_view)
        mSearchResultTextView.text = ""
        mRecyclerView = findViewById(R.id.mb_search_result_recycler_view)


        mTagHeader = findViewById(R.id.mb_search_tag_header_text_view)
        mTagKindContainer = findViewById(R.id.mb_search_tag_kind_container)
        mTagGenreContainer = findViewById(R.id.mb_search_tag_genre_container)
        mTagSortContainer = findViewById(R.id.mb_search_tag_sort_container)
        mTagKindScrollView = findViewById(R.id.mb_search_tag_kind_scroll_view)
        mTagGenreScrollView = findViewById(R.id.mb_search_tag_genre_scroll_view)
        mTagSortScrollView = findViewById(R.id.mb_search_tag_sort_scroll_view)
        mTagProductListRecyclerView = findViewById(R.id.mb_search_tag_product_list_recycler_view)


    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it uses the same exit animation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The transition is set right after finishing, so leaving pairs with the enter animation
        // used when this screen opened the detail screen.
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }


    override fun onResume() {
        super.onResume()
        // Runs both loads on first resume and again on any later resume where popular titles never
        // loaded; option buttons are rebuilt each time, since the success handler clears the
        // containers first.
        if (mPopularTitleAdapter == null) {
            loadPopularTitle()
            loadSearchOptions()
        }
    }


    override fun onPosterClick(moviePosterElement: MoviePosterElement) {
        // Serves taps in both poster grids. It logs a tracker event with the movie ID, then opens
        // the detail screen, passing the ID under "kProductID".
        Timber.d("poster clicked : $moviePosterElement")
        MonoTracker.log(this,
                MonoTrackerCategory.Search,
                MonoTrackerAction.SearchProductChosen,
                moviePosterElement.movieID.toString())
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra("kProductID", moviePosterElement.movieID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }


    private fun search() {
        Timber.d("Searching ${mSearchText.text}")
        // Pre-increment, so the captured value equals mSearchSequence right after this call. Any
        // later search makes it stale.
        val sequence = ++mSearchSequence
        MonoMaxAPI.getSearchResult(this,
                mSearchText.text.toString(),
                1,
                50,
                { if (sequence == mSearchSequence) onSearchSuccess(it) },
                { if (sequence == mSearchSequence) onSearchFailed(it) })
        // Logged once per call, and since the watcher calls search on each edit, one event is
        // recorded per keystroke with the partial text.
        MonoTracker.log(this,
                MonoTrackerCategory.Search,
                MonoTrackerAction.KeywordSearched,
                mSearchText.text.toString())
    }

    fun onSearchSuccess(productList: MutableList<ProductElement>) {
        // Responses can arrive after the activity is destroyed or the field is cleared. Returning
        // early keeps the callback from touching its views.
        if (this.isDestroyed || mSearchText.text.isEmpty()) {
            return
        }
        Timber.d("search success : $productList")
        if (productList.isNotEmpty()) {
            mSearchResultTextView.text = "${getString(R.string.tv_search_result_for)} ${mSearchText.text}"

            // Converts products to poster items: a null poster becomes "" and a null id becomes 0,
            // with null and 0 for the last two arguments.
            val moviePosterElementList = productList.map {

                MoviePosterElement(it.poster
                        ?: "",
                        it.id
                                ?: 0,
                        null,
                        0)
            }.toMutableList()

            // A new grid manager is set on every success because bindPopular swaps mRecyclerView
            // to a linear layout.
            mRecyclerView.layoutManager = GridLayoutManager(this, 3)

            mRecyclerView.adapter = MBPosterGridAdapter(moviePosterElementList,
                    this)


            if (mItemOffsetDecoration == null) {
                mItemOffsetDecoration = ItemOffsetDecoration(this, R.dimen.margin_padding_size_small)
            }

            // Adds the offset only when none is attached, so repeated searches do not stack
            // spacing. Three keystrokes in a row still leave exactly one decoration.
            if (mRecyclerView.itemDecorationCount == 0) {
                Timber.d("Adding item offset decoratino!!")
                mRecyclerView.addItemDecoration(mItemOffsetDecoration!!)
            }
            // Hides the tag section while keyword results are shown; bindPopular shows it again.
            hideTagSection()

        } else {
            // No match clears the grid but leaves the layout manager and the tag-section
            // visibility as they were.
            mSearchResultTextView.text = getString(R.string.tv_search_no_result_for)
            mRecyclerView.adapter = null
        }
    }

    fun onSearchFailed(message: String?) {
        // On failure, only the label changes; whatever adapter mRecyclerView holds stays bound.
        if (this.isDestroyed || mSearchText.text.isEmpty()) {
            return
        }
        mSearchResultTextView.text = getString(R.string.tv_search_no_result_for)
    }

    // Search landing page poster clicked
    override fun onKeywordSelected(productElement: ProductElement) {
        Timber.d("Movie poster clicked : $productElement")
        // Opens the same detail screen as onPosterClick with the product's id, but logs no tracker
        // event.
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra("kProductID", productElement.id)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }


    private fun loadPopularTitle() {
        Timber.d("Loading popular keyword")
        // Passes member references as the success and failure callbacks.
        MonoMaxAPI.getSearchPopularTitle(this,
                ::onLoadPopularTitleSuccess,
                ::onLoadPopularTitleFailed)
    }

    fun onLoadPopularTitleSuccess(popularTitleList: MutableList<ProductElement>) {
        if (this.isDestroyed) {
            return
        }
        Timber.d("Load popular title success : $popularTitleList")
        // The adapter is kept even when text is present; it is then bound later, when the field
        // becomes empty and bindPopular runs.
        mPopularTitleAdapter = MBPopularTitleAdapter(popularTitleList, this)
        if (mSearchText.text.length == 0) {
            bindPopular()
        }

    }

    /**
     * Leaves mPopularTitleAdapter null, which lets onResume retry the load.
     */
    fun onLoadPopularTitleFailed(message: String?) {
        if (this.isDestroyed) {
            return
        }
        Timber.d("Load popular title failed")
    }

    /**
     * Switches mRecyclerView back to the popular-title list and the landing header.
     */
    private fun bindPopular() {
        mSearchResultTextView.text = getString(R.string.top_search_term)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        // Removes index 0, the only decoration the search path ever adds, so grid spacing does not
        // carry over into the linear list.
        if (mRecyclerView.itemDecorationCount != 0) {
            mRecyclerView.removeItemDecorationAt(0)
        }

        mRecyclerView.adapter = mPopularTitleAdapter


        // show tag section
        showTagSection()
    }

    /**
     * VISIBLE and GONE are set as a group, so the header, tag rows and tag grid appear and
     * disappear together.
     */
    private fun showTagSection() {
        mTagHeader.visibility = View.VISIBLE
        mTagKindContainer.visibility = View.VISIBLE
        mTagGenreContainer.visibility = View.VISIBLE
        mTagSortContainer.visibility = View.VISIBLE
        mTagProductListRecyclerView.visibility = View.VISIBLE
    }

    private fun hideTagSection() {
        // GONE rather than INVISIBLE, so the hidden views take no layout space while keyword
        // results are shown.
        mTagHeader.visibility = View.GONE
        mTagKindContainer.visibility = View.GONE
        mTagGenreContainer.visibility = View.GONE
        mTagSortContainer.visibility = View.GONE
        mTagProductListRecyclerView.visibility = View.GONE
    }

    private fun loadSearchOptions() {
        MonoMaxAPI.getSearchOptions(this, ::onLoadSearchOptionSuccess, ::onLoadSearchOptionFailed)
    }

    fun onLoadSearchOptionSuccess(searchOptionsResponse: SearchOptionsResponse?) {
        if (this.isDestroyed) {
            return
        }
        Timber.d("Get search option response : $searchOptionsResponse")
        if (searchOptionsResponse == null) {
            return
        }
        // A null or empty option list leaves the existing buttons and skips the product-list load.
        val optionList = searchOptionsResponse.data
        if (optionList == null || optionList.isEmpty()) {
            Timber.d("Search option is null or empty")
        } else {
            // Clears all three rows before rebuilding, so a reload on a later resume does not
            // duplicate buttons.
            mTagKindContainer.removeAllViews()
            mTagGenreContainer.removeAllViews()
            mTagSortContainer.removeAllViews()
            optionList.forEach {
                val label = it.label
                val field = it.field
                val option = it.options
                // The descending sort on default puts true first, then false, then null. For
                // example, [false, true, null] becomes [true, false, null], so the default button
                // leads its row.
                addTagButton(field, option?.sortedByDescending { element -> element.default })
            }
            // Runs after every row is built, so the request uses the keys that addTagButton took
            // from the default options.
            loadSearchProductList()
        }
    }

    fun onLoadSearchOptionFailed(code: Int, message: String?) {
        if (this.isDestroyed) {
            return
        }
        // Shows the code and message in a short toast; existing buttons are left untouched.
        val errorMessage = "${getString(R.string.search_failed_to_load_search_options)}, code : $code , message : $message"

        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()

    }


    /**
     * Builds one button per option and places it in the row named by field. For an unknown field,
     * the buttons are created but never added. Within a row, the last option with default == true
     * sets the current key, and a null key falls back to the initial value.
     */
    private fun addTagButton(field: String?, searchOptionElementList: List<SearchOptionElement>?) {
        Timber.d("Adding Kind : $searchOptionElementList")
        if (searchOptionElementList == null || searchOptionElementList.isEmpty()) {
            return
        }
        searchOptionElementList.forEach {
            val tagButton = createTagButton(field, it.key, it.value, it.default)

            when (field) {
                "kind" -> {
                    mTagKindContainer.addView(tagButton)

                    if (it.default == true) {
                        mCurrentTagKind = it.key ?: "all"
                    }
                }
                "genre" -> {
                    mTagGenreContainer.addView(tagButton)

                    if (it.default == true) {
                        mCurrentTagGenre = it.key ?: "all"
                    }
                }


                "sort" -> {
                    mTagSortContainer.addView(tagButton)

                    if (it.default == true) {
                        mCurrentTagSort = it.key ?: "popular"
                    }
                }
                else -> {
                    Timber.d("Unknown field : $field")
                }
            }
        }
    }


    /**
     * The left and bottom margins and all-side padding share one dimension, and the text is 11sp.
     * A default option starts in the light-blue selected style, and the rest start in the plain
     * blue style.
     */
    private fun createTagButton(field: String?, key: String?, value: String?, isDefault: Boolean?): TextView {
        val textView = TextView(this)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val margin = resources.getDimensionPixelSize(R.dimen.margin_padding_size_small)
        params.setMargins(margin, 0, 0, margin)
        textView.layoutParams = params
        textView.setPadding(margin, margin, margin, margin)
        textView.text = value
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)


        if (isDefault == true) {
            textView.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.button_round_light_blue_ripple,
                    null)
            textView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))

        } else {
            textView.background = ResourcesCompat.getDrawable(resources,
                    R.drawable.button_round_blue_ripple,
                    null)
            textView.setTextColor(resources.getColor(R.color.new_design_text_mid_gray))

        }
        // The listener captures this option's field, key and display value, and passes them back
        // when tapped.
        textView.setOnClickListener {
            onTagButtonClicked(field, key, value)
        }
        return textView
    }


    private fun onTagButtonClicked(field: String?, key: String?, value: String?) {
        Timber.d("Button clicked , field : $field,key :$key , value : $value")
        // Restyles by the displayed value before the key is stored. The selection reload then runs
        // for every click, including a click on the button that is already selected.
        deSelectAllButton(field ?: "", value ?: "")
        when (field) {
            "genre" -> {
                mCurrentTagGenre = key!!

            }

            "sort" -> {
                mCurrentTagSort = key!!

            }

            "kind" -> {
                mCurrentTagKind = key!!
            }
        }

        loadSearchProductList()


    }

    /**
     * Walks the row for the given field and gives the selected style to every button whose text
     * matches exceptValue, ignoring case, and the plain style to the rest. Two buttons with the
     * same label would therefore both look selected. The cast to TextView holds because each row
     * contains only views from createTagButton.
     */
    private fun deSelectAllButton(field: String, exceptValue: String) {

        // get correct container
        // for each text view in container , compare with value
        // if different change button style to unselect
        // else change button style to select


        when (field) {
            "genre" -> {
                for (tagViewParent in mTagGenreContainer.children) {

                    val tagTextView = tagViewParent as TextView

                    if (tagTextView.text.contentEquals(exceptValue, true)) {
                        // selected state
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_light_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))

                    } else {
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_mid_gray))

                    }
                }
            }
            "sort" -> {
                for (tagViewParent in mTagSortContainer.children) {

                    val tagTextView = tagViewParent as TextView

                    if (tagTextView.text.contentEquals(exceptValue, true)) {
                        // selected state
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_light_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))

                    } else {
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_mid_gray))

                    }
                }
            }
            "kind" -> {

                for (tagViewParent in mTagKindContainer.children) {

                    val tagTextView = tagViewParent as TextView

                    if (tagTextView.text.contentEquals(exceptValue, true)) {
                        // selected state
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_light_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))

                    } else {
                        tagTextView.background = ResourcesCompat.getDrawable(resources,
                                R.drawable.button_round_blue_ripple,
                                null)
                        tagTextView.setTextColor(resources.getColor(R.color.new_design_text_mid_gray))

                    }
                }

            }
        }

    }


    private fun loadSearchProductList() {
        // Sends the three current keys with 1 and 100 as the last numeric arguments; the results
        // fill the tag product grid, not mRecyclerView.
        Timber.d("loading search product list , kind : $mCurrentTagKind,genre : $mCurrentTagGenre, sort : $mCurrentTagSort")

        MonoMaxAPI.getSearchProductList(this,
                mCurrentTagKind,
                mCurrentTagGenre,
                mCurrentTagSort,
                1,
                100,
                ::onLoadSearchProductListSuccess,
                ::onLoadSearchProductListFailed)
    }

    fun onLoadSearchProductListSuccess(searchProductListResponse: SearchProductListResponse?) {
        if (this.isDestroyed) {
            return
        }
        // A null response returns without changes, so the previous tag grid stays visible.
        if (searchProductListResponse == null) {
            return
        }
        Timber.d("load product list success : $searchProductListResponse")

        val productList = searchProductListResponse.data
        // On an empty or null list, the grid is cleared.
        if (productList == null || productList.isEmpty()) {
            Timber.d("search product list is empty ")
            mTagProductListRecyclerView.adapter = null

        } else {
            val moviePosterElementList = productList.map {

                MoviePosterElement(it.poster
                        ?: "",
                        it.id
                                ?: 0,
                        null,
                        0)
            }.toMutableList()

            // Three columns, like the keyword-result grid.
            mTagProductListRecyclerView.layoutManager = GridLayoutManager(this, 3)

            mTagProductListRecyclerView.adapter = MBPosterGridAdapter(moviePosterElementList,
                    this)


            if (mItemOffsetDecoration2 == null) {
                mItemOffsetDecoration2 = ItemOffsetDecoration(this, R.dimen.margin_padding_size_small)
            }

            // Added once; later loads find a count of 1 and skip it, so spacing stays constant
            // across filter changes.
            if (mTagProductListRecyclerView.itemDecorationCount == 0) {
                Timber.d("Adding item offset decoratino!!")
                mTagProductListRecyclerView.addItemDecoration(mItemOffsetDecoration2!!)
            }

        }
    }

    fun onLoadSearchProductListFailed(code: Int, message: String?) {
        if (this.isDestroyed) {
            return
        }
        // Failure is only logged; the tag grid keeps its last adapter.
        Timber.d("load product failed , code  :$code ,message : $message")
    }


}
