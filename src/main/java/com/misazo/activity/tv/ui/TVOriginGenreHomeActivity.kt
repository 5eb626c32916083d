/*
 * Shows a TV screen of product rows for one origin or one genre, picked by intent extras. onCreate
 * runs initViews, which sets up the grid and calls setupData, and then calls setupData itself;
 * setupData copies the extras into the m-prefixed fields. onStart reads mList and starts a
 * first-page request of up to 200 products each time the activity starts. onLoadSuccess turns the
 * reordered sections into Leanback rows of cards inside the VerticalGridView, and onLoadFailed
 * only hides the progress views and logs. onResume removes any Blurry overlay from the window's
 * root view.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.HomeItem
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.MovieCardPresenter
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.util.HomeResponseFilter
import com.misazo.activity.util.ViewUtil

import jp.wasabeef.blurry.Blurry

import timber.log.Timber

class TVOriginGenreHomeActivity : Activity() {
    private lateinit var mVerticalGridView: VerticalGridView
    private lateinit var mLoadingIndicator: ProgressBar
    var mProductList: List<ProductElement>? = null
    /**
     * Stays "movie" unless the intent carries a kType extra.
     */
    var mType = "movie"
    /**
     * Selects the request in onStart, and only "origin-home" and "genre-home" start one.
     */
    var mList = ""
    var mTitleType = ""
    var mGenre = ""
    var mOrigin = ""
    internal var mEntranceTransitionState = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_origin_genre_home)

        initViews()
        setupData()
    }

    override fun onStart() {
        super.onStart()

        Timber.d("type : $mType, List : $mList")
        // Any other value, including the empty string set when kList is missing, sends no request
        // and leaves the grid without an adapter.
        when (mList) {
            "origin-home" -> loadOrigin()
            "genre-home" -> loadGenre()
        }
    }

    override fun onResume() {
        super.onResume()

        // A failed cast or Blurry error is only logged, so resuming never crashes here.
        try {
            val rootView = window.decorView.rootView
            Blurry.delete(rootView as ViewGroup)
        } catch (e: Exception) {
            Timber.e("Blurry error : $e")
        }
    }

    private fun initViews() {
        mVerticalGridView = findViewById(R.id.tv_genre_vertical_grid_view)
        mLoadingIndicator = findViewById(R.id.tv_genre_loading_progress_bar)

        mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE)
        mVerticalGridView.setWindowAlignmentOffset(0)
        mVerticalGridView.setWindowAlignmentOffsetPercent(40f)
        Timber.d("default spacing : " + mVerticalGridView.getVerticalSpacing())
        mVerticalGridView.setVerticalSpacing(20)
        // Lets cards draw beyond their row's bounds without being clipped.
        mVerticalGridView.setClipChildren(false)

        setEntranceTransitionState(mEntranceTransitionState)

        setupData()
    }

    private fun setupData() {
        // The elvis fallback only runs if a second read of the extra returns null.
        if (intent.getStringExtra(kType) != null) mType = intent?.getStringExtra(kType)
            ?: "movie"

        // Missing extras become empty strings, never null.
        mList = intent?.getStringExtra(kList) ?: ""
        mTitleType = intent?.getStringExtra(kTitleType) ?: ""
        mGenre = intent?.getStringExtra(kGenre) ?: ""
        mOrigin = intent?.getStringExtra(kOrigin) ?: ""

        Timber.d("type : $mType, TVListGenreActivityTitleType List : $mList")
    }

    private fun showLoading() {
        mLoadingIndicator.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mLoadingIndicator.visibility = View.GONE
    }

    private fun loadOrigin() {
        Timber.d("Loading origin, Type : $mTitleType, $mOrigin")

        // Only the first page of at most 200 products is requested, and later pages are never
        // fetched.
        val page = 1
        val pagerSize = 200

        showLoading()
        // The success callback goes to onLoadSuccess and the failure callback goes to
        // onLoadFailed, each handling one response.
        MonoMaxAPI.getProductListByOrigin(this, mTitleType, mOrigin, page, pagerSize,
            { homeResponse: HomeResponse ->
                onLoadSuccess(
                    homeResponse
                )
            },
            { code: Int, message: String? -> onLoadFailed(code, message) })
    }

    private fun loadGenre() {
        Timber.d("Loading genre, Type : $mTitleType, $mGenre")

        val page = 1
        val pagerSize = 200

        showLoading()
        MonoMaxAPI.getProductListByGenre(this, mTitleType, mGenre, page, pagerSize,
            { homeResponse: HomeResponse ->
                onLoadSuccess(
                    homeResponse
                )
            },
            { code: Int, message: String? -> onLoadFailed(code, message) })
    }

    internal fun onLoadSuccess(homeResponse: HomeResponse) {
        hideLoading()

        val reArrangeResponse = HomeResponseFilter.reArrangeHomeSectionList(homeResponse)
        val sectionList = reArrangeResponse?.data

        // A null result from the filter, or one with no sections, shows a toast and leaves any
        // earlier adapter in place.
        if (sectionList == null || sectionList.size == 0) {
            runOnUiThread { Toast.makeText(this, "Section list is null or empty", Toast.LENGTH_SHORT).show() }
            return
        }

        Timber.d("onLoadSuccess : $reArrangeResponse")
        val rowPresenter = MovieListRowPresenter()
        val mRowsAdapter = ArrayObjectAdapter(rowPresenter)
        // The id only grows when a row is added, so skipped sections leave no gaps: sections A
        // (items), B (empty) and C (items) get ids 0 and 1.
        var headerId = 0L
        for (section in sectionList) {
            val sectionTitle = section.title
            val productList: List<HomeItem>? = section.items
            Timber.d("onLoadSuccess sectionTitle $sectionTitle")
            // Each section gets its own card presenter, sized from the poster width and height
            // dimensions.
            val cardPresenter = MovieCardPresenter(
                this,
                resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_poster_card_height)
            )
            val movieRowAdapter = ArrayObjectAdapter(cardPresenter)

            // Sections with no items get no row and no header.
            if (productList == null || productList.size == 0) {
                Timber.d( "product item list is null, continuing")
                continue
            }

            for (product in productList) {
                // Null numbers map to 0 and null strings map to "". Title and description are each
                // passed twice, and three arguments are fixed as "", 0 and 0.
                movieRowAdapter.add(
                    MovieElement(
                        product.id ?: 0, product.title ?: "", product.title
                            ?: "", product.kind ?: "",
                        product.description ?: "", product.description
                            ?: "",
                        product.poster ?: ""
                        , product.banner ?: "", product.promo ?: ""
                        , product.year ?: 0, "", 0, 0, product.latest_ep ?: 0
                    )
                )
            }

            // The section's more value becomes the last item in the same row, after all of its
            // products.
            if (section.more != null) {
                Timber.d("Handle on movie more : " + section.more)
                movieRowAdapter.add(section.more)
            }

            val header = HeaderItem(sectionTitle)
            mRowsAdapter.add(ListRow(headerId++, header, movieRowAdapter))
        }

        // ItemBridgeAdapter lets the grid show the ListRows through MovieListRowPresenter, and
        // each successful load replaces the previous adapter.
        val rowAdapter = ItemBridgeAdapter(mRowsAdapter)
        mVerticalGridView.adapter = rowAdapter
        // Gives the grid focus so D-pad input starts on the new rows.
        mVerticalGridView.requestFocus()
    }

    internal fun onLoadFailed(code: Int, message: String?) {
        // Returns before touching any views once the activity is finishing.
        if (isFinishing) {
            return
        }
        hideLoading()
        // Also hides the activity-level progress view shown through ViewUtil. The failure is only
        // logged, so the user sees no message.
        ViewUtil.hideLoadingProgressViewForActivity(this)
        Timber.d("get product list failed ,code : $code ,message : $message")
    }

    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    /**
     * Intent extra keys that callers use to configure this screen. setupData reads kType, kList,
     * kTitleType, kGenre and kOrigin.
     */
    companion object {
        const val kType = "TVListGenreActivityType"
        const val kList = "TVListGenreActivityList"
        const val kTitleType = "TVListGenreActivityTitleType"
        const val kGenre = "TVListGenreActivityGenre"
        const val kGenreID = "TVListGenreActivityGenreID"
        const val kGenreName = "TVListGenreActivityGenreName"
        const val kOrigin = "TVListGenreActivityOrigin"
    }
}
