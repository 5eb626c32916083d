/*
 * Shows a vertical list of poster sections for one origin or one genre, chosen by a mode int
 * passed in the launching intent. onCreate binds the views and reads the intent extras into
 * fields, then onResume posts a single delayed load, and swipe-to-refresh repeats it. Each load
 * calls MonoMaxAPI by origin or by genre with the title type. On success the response is stored in
 * DataCache, rearranged with HomeResponseFilter and shown through a fresh MBPosterHomeAdapter.
 * Poster, product and view-all callbacks from the adapter open detail or grid screens, each with
 * its own transition.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.HomeItem
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.MoviePosterElement
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.adapter.MBPosterGridAdapterDelete
import com.misazo.activity.mobile.ui.adapter.MBPosterHomeAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterHomeDelegate
import com.misazo.activity.util.HomeResponseFilter
import timber.log.Timber

/**
 * Acts as the delegate for the poster adapters, so every tap inside the list comes back to the
 * override methods at the bottom of the class.
 */
class MBOriginGenreHomeActivity : AppCompatActivity(), MBPosterGridAdapterDelete, MBPosterHomeDelegate {

    companion object {
        val TAG = MBOriginGenreHomeActivity::class.java.simpleName
        const val kMode: String = "MBOriginGenreHomeActivityMode"
        const val kGenreID: String = "kGenreID"
        const val kProductType: String = "kProductType"
        const val kGenreName: String = "kGenreName"
        const val kTitleType: String = "kTitleType"
        const val kGenre: String = "kGenre"
        const val kOriginName: String = "kOriginName"

        const val COLUMN_COUNT = 4
    }

    /**
     * Set when this screen's load is posted, so returning from a detail screen does not refetch;
     * cleared in onBackPressed.
     */
    private var isAlreadyLoad: Boolean = false

    private lateinit var mToolbar: Toolbar
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var mTitle: TextView

    /**
     * This is the value kept when the launching intent carries no mode extra.
     */
    private var mCurrentMode: MBOriginGenreHomeActivityMode = MBOriginGenreHomeActivityMode.OriginMode
    private var mProductType: String = "movie"
    private var mGenreID: Int = 0
    private var mGenreName: String = ""
    private var mTitleType: String = ""
    private var mGenre: String = ""
    private var mOriginName: String = ""

    /**
     * initViews has to run before deterMineMode, because deterMineMode writes the title into
     * mTitle, a lateinit view that would throw if it were still unbound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_origin_genre_home)
        initViews()
        deterMineMode()
    }

    /**
     * Routes the toolbar up arrow through onBackPressed, so it gets the same flag reset and exit
     * animation as the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * super finishes the activity first, and overridePendingTransition called right after that
     * finish sets the exit animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        // Set flag
        isAlreadyLoad = false

        // Transit
        overridePendingTransition(R.anim.scale_up, R.anim.slide_out_exit)
    }

    private fun initViews() {
        mToolbar = findViewById(R.id.mb_movie_origin_genre_home_tool_bar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mSwipeRefreshLayout = findViewById(R.id.mb_movie_origin_genre_home_swipe_refresh_layout)
        // A pull calls loadData directly, so it refetches whatever the value of isAlreadyLoad.
        mSwipeRefreshLayout.setOnRefreshListener {
            loadData()
        }
        mRecyclerView = findViewById(R.id.mb_movie_origin_genre_home_recycler_view)
        mRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        mTitle = findViewById(R.id.mb_movie_origin_genre_home_title_text_view)
    }

    private fun deterMineMode() {
        // Get mode
        val intMode = this.intent.getIntExtra(kMode, MBOriginGenreHomeActivityMode.OriginMode.value)
        mGenreID = this.intent.getIntExtra(kGenreID, 0)

        // Values are only replaced when the extra is present; otherwise the default is kept
        if (this.intent.getStringExtra(kProductType) != null) {
            mProductType = this.intent.getStringExtra(kProductType) ?: ""
        }

        if (this.intent.getStringExtra(kGenreName) != null) {
            mGenreName = this.intent.getStringExtra(kGenreName) ?: ""
        }

        if (this.intent.getStringExtra(kTitleType) != null) {
            mTitleType = this.intent.getStringExtra(kTitleType) ?: ""
        }

        if (this.intent.getStringExtra(kGenre) != null) {
            mGenre = this.intent.getStringExtra(kGenre) ?: ""
        }

        if (this.intent.getStringExtra(kOriginName) != null) {
            mOriginName = this.intent.getStringExtra(kOriginName) ?: ""
        }

        // A mode int matching neither value leaves mCurrentMode at origin mode and the title unset.
        if (intMode == MBOriginGenreHomeActivityMode.OriginMode.value) { // Origin mode
            mCurrentMode = MBOriginGenreHomeActivityMode.OriginMode
            // Both modes title the screen with mGenreName, and only the load path differs between
            // them.
            mTitle.text = mGenreName
        } else if (intMode == MBOriginGenreHomeActivityMode.GenreMode.value) {
            mCurrentMode = MBOriginGenreHomeActivityMode.GenreMode
            mTitle.text = mGenreName
        }
    }

    override fun onResume() {
        super.onResume()
        // Loads only once per screen, so returning from a detail screen does not refetch.
        if (!isAlreadyLoad) {
            // Set flag
            isAlreadyLoad = true

            // Handler() binds to the current thread's Looper, here the main thread, so loadData
            // runs on the UI thread about 500 ms after the first resume.
            Handler().postDelayed({
                loadData()
            }, 500)
        }
    }

    private fun loadData() {
        // Picks the API call from the mode fixed in deterMineMode. For example, an intent with
        // kMode 1 sets GenreMode and loads through loadGenre with mGenre.
        when (mCurrentMode) {
            MBOriginGenreHomeActivityMode.OriginMode -> {
                loadOrigin()
            }

            MBOriginGenreHomeActivityMode.GenreMode -> {
                loadGenre()
            }

            else -> {
                loadOrigin()
            }
        }
    }

    private fun loadOrigin() {
        Timber.d("Loading origin, Type : $mTitleType, $mOriginName")
        // Shows the spinner before the request, and both onLoadSuccess and onLoadFailed clear it.
        mSwipeRefreshLayout.isRefreshing = true
        val times = 1
        val records = 200
        // Both loaders send the same fixed times 1 and records 200, so a refresh repeats an
        // identical request. Results arrive through the two lambdas.
        MonoMaxAPI.getProductListByOrigin(this, mTitleType, mOriginName, times, records, { homeResponse ->
            onLoadSuccess(homeResponse)
        }, { code, message ->
            onLoadFailed(code, message)
        })
    }

    private fun loadGenre() {
        Timber.d("Loading genre, Type : $mTitleType, $mGenre")
        mSwipeRefreshLayout.isRefreshing = true
        val times = 1
        val records = 200
        MonoMaxAPI.getProductListByGenre(this, mTitleType, mGenre, times, records, { homeResponse ->
            onLoadSuccess(homeResponse)
        }, { code, message ->
            onLoadFailed(code, message)
        })
    }

    /**
     * Replaces the whole adapter on each success instead of updating the old one, so a refresh
     * drops the scroll position. It also overwrites the shared DataCache.homeResponse, so any
     * screen reading that cache afterwards sees this origin or genre list.
     */
    internal fun onLoadSuccess(homeResponse: HomeResponse) {
        // Dismiss refresh layout
        mSwipeRefreshLayout.isRefreshing = false

        // Save data
        DataCache.homeResponse = homeResponse

        val arrangedData = HomeResponseFilter.reArrangeHomeSectionList(homeResponse)
        // The rearranged response and its data list must both be non-null here, since the !!
        // throws if either is null.
        val posterAdapter = MBPosterHomeAdapter(arrangedData?.data!!, this, false)
        mRecyclerView.adapter = posterAdapter
    }

    /**
     * code and message are ignored, and every failure shows the same generic toast.
     */
    internal fun onLoadFailed(code: Int, message: String) {
        // Dismiss refresh layout
        mSwipeRefreshLayout.isRefreshing = false

        // Error
        Toast.makeText(this, getString(R.string.general_load_failed), Toast.LENGTH_SHORT).show()
    }

    /**
     * Both poster taps and product-ID selections open MBProductDetailActivity with the ID under
     * the "kProductID" key.
     */
    override fun onPosterClick(moviePosterElement: MoviePosterElement) {
        Timber.d("Movie poster clicked : $moviePosterElement")
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra("kProductID", moviePosterElement.movieID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    override fun onHomeItemSelect(homeItem: HomeItem) {
        Timber.d("on home item selected : $homeItem")
    }

    override fun onProductIDSelect(productID: Int) {
        Timber.d("on product id selected : $productID")
        val intent = Intent(this, MBProductDetailActivity::class.java)
        intent.putExtra("kProductID", productID)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    /**
     * Only page "origin-genre" fills the extras, and any other page starts MBMovieGridListActivity
     * with a bare intent.
     */
    override fun onViewAllSelect(page: String, value: String, titleName: String, titleType: String, genre: String, origin: String) {
        val intent = Intent(this, MBMovieGridListActivity::class.java)

        if (page == "origin-genre") {
            intent.putExtra("MBMovieGridListActivityMode", MBMovieGridListActivityMode.OriginGenreListMode.value)
            intent.putExtra("kProductType", titleType)
            // Prefixes this screen's title. For example, mGenreName "Action" and titleName
            // "Movies" give "Action Movies".
            intent.putExtra("kTitleName", "$mGenreName $titleName")
            intent.putExtra("kGenreName", genre)
            intent.putExtra("kOriginName", origin)
        }



        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }
}
