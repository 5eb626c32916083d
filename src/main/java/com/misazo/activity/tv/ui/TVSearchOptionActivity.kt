/*
 * Shows a screen of tag buttons for filtering by kind, genre and sort, built from search options
 * fetched from MonoMaxAPI, above a grid of poster cards matching the selected tags. The first
 * onResume starts the options request. On success, onLoadSearchOptionsSuccess fills each tag row,
 * records each field's default key in the current-tag fields, then triggers the first product
 * search. A tag click recolours its row, stores the clicked key and searches again. Each product
 * search gets a fresh request id so that only the latest response reaches the grid, and every
 * callback returns early once the activity is destroyed.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.SearchOptionElement
import com.misazo.activity.api.model.SearchOptionsResponse
import com.misazo.activity.api.model.SearchProductListResponse
import com.misazo.activity.tv.presenter.MoviePosterCardPresenter
import timber.log.Timber

class TVSearchOptionActivity : Activity() {

    /**
     * Set on a successful options response, even if the response is null or empty, so onResume
     * does not fetch again.
     */
    private var mIsSearchOptionsLoaded = false
    /**
     * Set before the options request and cleared only on failure, so a later onResume after a
     * failure starts a new request.
     */
    private var mIsSearchOptionsLoading = false
    /**
     * Counter that tags each product search; a callback is delivered only if its id still equals
     * this value.
     */
    private var mProductListRequestId = 0

    // var ( to be changed later )
    private var mCurrentTagKind = ""
    /**
     * Start empty and are filled from the default option of each field, or from a clicked tag,
     * before being sent as search filters.
     */
    private var mCurrentTagGenre = ""
    private var mCurrentTagSort = ""

    // search option container
    private lateinit var mSearchOptionKindContainer: LinearLayout
    private lateinit var mSearchOptionGenreContainer: LinearLayout
    private lateinit var mSearchOptionSortContainer: LinearLayout
    private lateinit var mSearchOptionKindLabel: TextView
    private lateinit var mSearchOptionGenreLabel: TextView
    private lateinit var mSearchOptionSortLabel: TextView

    // vertical grid view, product
    private lateinit var mVerticalGridView: VerticalGridView
    private var mMainArrayObjectAdapter: ArrayObjectAdapter? = null

    /**
     * Number of poster cards per ListRow in the result grid.
     */
    private val COLUMN = 7

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_search_option)

        setupUI()
        // Runs after setContentView, since both setup methods look up views in the inflated
        // layout.
        setupVerticalGridView()
    }

    override fun onResume() {
        super.onResume()
        // Both flags must be false, so resuming while a request is in flight or after a successful
        // load does not send a duplicate request.
        if (!mIsSearchOptionsLoaded && !mIsSearchOptionsLoading) {
            loadSearchOptions()
        }
    }

    // setup the UI
    private fun setupUI() {
        mSearchOptionKindContainer = findViewById(R.id.tv_search_option_kind_container)
        mSearchOptionGenreContainer = findViewById(R.id.tv_search_option_genre_container)
        mSearchOptionSortContainer = findViewById(R.id.tv_search_option_sort_container)

        mSearchOptionKindLabel = findViewById(R.id.tv_search_option_kind_text_view)
        mSearchOptionGenreLabel = findViewById(R.id.tv_search_option_genre_text_view)
        mSearchOptionSortLabel = findViewById(R.id.tv_search_option_sort_text_view)
    }

    private fun setupVerticalGridView() {
        mVerticalGridView = findViewById(R.id.tv_search_option_vertical_grid_view)

        mVerticalGridView.clipChildren = false
    }

    // load search options
    private fun loadSearchOptions() {
        mIsSearchOptionsLoading = true
        MonoMaxAPI.getSearchOptions(
            this,
            ::onLoadSearchOptionsSuccess,
            ::onLoadSearchOptionsFailed
        )
    }

    /**
     * Called by MonoMaxAPI with the options response; only the "kind", "genre" and "sort" fields
     * get a row label and tag buttons.
     */
    fun onLoadSearchOptionsSuccess(searchOptionsResponse: SearchOptionsResponse?) {
        if (isDestroyed) {
            return
        }

        Timber.d("on load search option success : $searchOptionsResponse")

        // Marked loaded before the null checks, so a null or empty response is not retried on the
        // next resume.
        mIsSearchOptionsLoaded = true

        if (searchOptionsResponse == null) {
            Timber.d("Search option response is null , aborting")
            return
        }

        val searchOptionsList = searchOptionsResponse.data

        if (searchOptionsList == null || searchOptionsList.isEmpty()) {
            Timber.d("Search option data is null or empty , aborting")
            return
        }

        // adding search options
        for (searchOptions in searchOptionsList) {
            val searchOptionTitle = searchOptions.label
            val searchOptionField = searchOptions.field
            val searchOptionElementList = searchOptions.options

            // Sorting by the nullable default flag in descending order puts options with default
            // true first, then false, then null, so the default tag is leftmost in its row.
            addTagButton(
                searchOptionField,
                searchOptionElementList?.sortedByDescending { it.default }
            )

            when (searchOptionField) {
                "kind" -> mSearchOptionKindLabel.text = searchOptionTitle
                "genre" -> mSearchOptionGenreLabel.text = searchOptionTitle
                "sort" -> mSearchOptionSortLabel.text = searchOptionTitle
            }
        }

        // The first product search starts only after every field has set its default tag, so it
        // uses the defaults.
        loadSearchProductList()
    }

    /**
     * On failure the loading flag is reset and a toast shows the code and message, while the tag
     * rows stay empty.
     */
    fun onLoadSearchOptionsFailed(code: Int, message: String) {
        mIsSearchOptionsLoading = false
        if (isDestroyed) {
            return
        }

        Timber.d("on load search option failed , code : $code ,message: $message")

        val toastMessage =
            this.getString(R.string.search_failed_to_load_search_options) + ", code : $code , message : $message"

        Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * Appends one button per option to the container chosen by field. An option whose default is
     * true becomes the current tag for that field, with "all" or "popular" used when its key is
     * null. If several options are defaults, the last one wins.
     */
    private fun addTagButton(
        field: String?,
        searchOptionElementList: List<SearchOptionElement>?
    ) {
        Timber.d("Adding tag button: $searchOptionElementList")
        if (searchOptionElementList == null || searchOptionElementList.isEmpty()) {
            return
        }

        for (searchOptionElement in searchOptionElementList) {

            val tagButton: TextView = createTagButton(
                field,
                searchOptionElement.key,
                searchOptionElement.value,
                searchOptionElement.default
            )

            when (field) {
                "kind" -> {
                    mSearchOptionKindContainer.addView(tagButton)

                    if (searchOptionElement.default == true) {
                        mCurrentTagKind = searchOptionElement.key ?: "all"
                    }
                }
                "genre" -> {
                    mSearchOptionGenreContainer.addView(tagButton)

                    if (searchOptionElement.default == true) {
                        mCurrentTagGenre = searchOptionElement.key ?: "all"
                    }
                }
                "sort" -> {
                    mSearchOptionSortContainer.addView(tagButton)

                    if (searchOptionElement.default == true) {
                        mCurrentTagSort = searchOptionElement.key ?: "popular"
                    }
                }
                else -> {
                    Timber.d("Unknown field : $field")
                }
            }
        }
    }

    /**
     * Builds one tag as a TextView with the border_on_select background, small-dimension margin
     * and padding, 11sp text and the primary colour when isSelected is true. Its click listener
     * passes the same field, key and value back to onTagButtonClicked.
     */
    private fun createTagButton(
        field: String?,
        key: String?,
        value: String?,
        isSelected: Boolean?
    ): TextView {
        val textView = TextView(this)
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

        val buttonInternalMargin =
            resources.getDimensionPixelSize(R.dimen.margin_padding_size_small)

        val ibmPlexFont = ResourcesCompat.getFont(this, R.font.notosans)

        // Only a left margin is set, so the small dimension spaces out buttons placed side by side
        // in the container.
        layoutParams.setMargins(buttonInternalMargin, 0, 0, 0)
        textView.layoutParams = layoutParams
        textView.background = ResourcesCompat.getDrawable(
            resources,
            R.drawable.border_on_select,
            null
        )

        textView.setPadding(
            buttonInternalMargin,
            buttonInternalMargin,
            buttonInternalMargin,
            buttonInternalMargin
        )
        textView.setPadding(
            buttonInternalMargin,
            textView.paddingTop,
            textView.paddingRight,
            textView.paddingBottom
        )
        textView.text = value
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

        textView.setTypeface(ibmPlexFont, Typeface.NORMAL)
        if (isSelected == true) {
            textView.setTextColor(resources.getColor(R.color.primaryColor))
        } else {
            textView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))
        }

        textView.setOnClickListener {
            onTagButtonClicked(field, key, value)
        }

        return textView
    }

    /**
     * Highlights the clicked tag, stores its key as the current filter for its field (falling back
     * to "all" or "popular" when null), then starts a new search.
     */
    private fun onTagButtonClicked(field: String?, key: String?, value: String?) {
        Timber.d("Button clicked , field : $field, key : $key , value : $value")

        deSelectAllButton(field.orEmpty(), value.orEmpty())

        when (field) {
            "kind" -> mCurrentTagKind = key ?: "all"
            "genre" -> mCurrentTagGenre = key ?: "all"
            "sort" -> mCurrentTagSort = key ?: "popular"
        }

        loadSearchProductList()
    }

    /**
     * Finds buttons by their displayed text, not by key. Each child whose text equals exceptValue,
     * ignoring case, gets the primary colour, and all other children get the gray colour.
     */
    private fun deSelectAllButton(field: String, exceptValue: String) {
        // The kind container is the fallback when field matches none of the three names.
        var tagContainer = mSearchOptionKindContainer

        when (field) {
            "kind" -> tagContainer = mSearchOptionKindContainer
            "genre" -> tagContainer = mSearchOptionGenreContainer
            "sort" -> tagContainer = mSearchOptionSortContainer
        }

        for (child in tagContainer.children) {
            // The cast relies on the containers holding only the TextViews added by addTagButton.
            val textView = child as TextView

            val text = textView.text

            if (text.contentEquals(exceptValue, true)) {
                textView.setTextColor(
                    resources.getColor(
                        R.color.primaryColor
                    )
                )
            } else {
                textView.setTextColor(resources.getColor(R.color.new_design_text_white_gray))
            }
        }
    }

    private fun loadSearchProductList() {
        Timber.d("loading search product list ,kind : $mCurrentTagKind , genre  : $mCurrentTagGenre, sort : $mCurrentTagSort")

        // Captured by both callbacks. For example, clicks that start requests 1 and then 2 leave
        // the counter at 2, so a late response to request 1 is ignored.
        val requestId = ++mProductListRequestId

        MonoMaxAPI.getSearchProductList(
            this,
            mCurrentTagKind,
            mCurrentTagGenre,
            mCurrentTagSort,
            1,
            100,
            { response ->
                if (requestId == mProductListRequestId) onLoadSearchProductListSuccess(response)
            },
            { code, message ->
                if (requestId == mProductListRequestId) onLoadSearchProductListFailed(code, message)
            }
        )
    }

    /**
     * A null response returns early and leaves the grid as is; an empty result clears the grid.
     */
    fun onLoadSearchProductListSuccess(searchProductListResponse: SearchProductListResponse?) {
        if (isDestroyed) {
            return
        }
        if (searchProductListResponse == null) {
            return
        }
        if (searchProductListResponse.data == null || searchProductListResponse.data.isEmpty()) {
            mVerticalGridView.adapter = null
            return
        }

        Timber.d("load product list success : $searchProductListResponse")

        val searchProductList = searchProductListResponse.data

        Timber.d("product list : $searchProductList")

        // Outer adapter of ListRows; each inner ArrayObjectAdapter holds up to COLUMN cards drawn
        // by a single shared MoviePosterCardPresenter.
        val moviePosterCardPresenterArrayObjectAdapter = ArrayObjectAdapter(ListRowPresenter())
        val moviePosterCardPresenter = MoviePosterCardPresenter(
            this,
            this,
            this.resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            this.resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
            null
        )
        var arrayObjectAdapter = ArrayObjectAdapter(moviePosterCardPresenter)

        // Chunks products into rows of COLUMN. With 16 products, the full adapter is pushed before
        // the 8th and 15th items, and the final check adds the remaining 2, giving rows of 7, 7
        // and 2.
        for (product in searchProductList!!) {

            if (arrayObjectAdapter.size() == COLUMN) {
                moviePosterCardPresenterArrayObjectAdapter.add(
                    ListRow(
                        arrayObjectAdapter
                    )
                )

                arrayObjectAdapter = ArrayObjectAdapter(moviePosterCardPresenter)
            }

            // Null product fields fall back to 0 or empty strings. The title and the description
            // are each passed twice, and the remaining slots get fixed empty or zero values.
            arrayObjectAdapter.add(
                MovieElement(
                    product.id ?: 0,
                    product.title ?: "",
                    product.title ?: "",
                    product.kind ?: "",
                    product.description ?: "",
                    product.description ?: "",
                    product.poster ?: "",
                    product.banner ?: "",
                    "",
                    product.year ?: 0,
                    "",
                    0,
                    0,
                    0
                )
            )
        }

        // Adds the last partial or full row, which the loop never flushes because it only pushes a
        // row when the next item arrives.
        if (arrayObjectAdapter.size() > 0) {
            moviePosterCardPresenterArrayObjectAdapter.add(
                ListRow(
                    arrayObjectAdapter
                )
            )
        }

        // Swaps in a whole new adapter on each response rather than updating the old one, so the
        // grid never mixes results from earlier searches.
        mVerticalGridView.adapter = ItemBridgeAdapter(moviePosterCardPresenterArrayObjectAdapter)
        // Turning off clipping lets poster cards draw outside their bounds, and requesting focus
        // moves TV navigation into the refreshed grid.
        mVerticalGridView.clipChildren = false
        mVerticalGridView.clipToPadding = false
        mVerticalGridView.clipToOutline = false
        mVerticalGridView.requestFocus()
    }

    /**
     * A failure is logged and shown, and the grid is cleared.
     */
    fun onLoadSearchProductListFailed(code: Int, message: String) {
        if (isDestroyed) {
            return
        }

        Timber.d("load product failed , code : $code ,message : $message")

        mVerticalGridView.adapter = null
        Toast.makeText(this, "code : $code , message : $message", Toast.LENGTH_SHORT).show()
    }
}
