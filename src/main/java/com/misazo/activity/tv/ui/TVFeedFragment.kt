/*
 * Shows a TV browse feed of movie rows in one of four modes: home, movies, series or favourites.
 * Once the view exists, loadData either reuses a response held in DataCache or fetches one through
 * MonoMaxAPI. The success handlers store the data, turn each section into a ListRow of
 * MovieElement cards and fill the title, description, type, year and banner from the first card.
 * Failures, and an empty favourites list, show a retry panel whose button runs loadData again.
 * Between onStart and onStop, key events from EventBus move focus between the grid and the genre
 * button, and the genre result opens a list activity. A trailer player can replace the static
 * banner, and onPause always switches back to the banner and releases the player.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.misazo.activity.Config
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.FavoriteElement
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.api.model.MovieElement
import com.misazo.activity.cache.DataCache
import com.misazo.activity.tv.customui.GlideBackgroundManager
import com.misazo.activity.tv.event.KeyPressEvent
import com.misazo.activity.tv.presenter.GridItemPresenter
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.tv.presenter.MoviePosterCardPresenter
import com.misazo.activity.tv.sidemenu.TVMainTabsActivity
import com.misazo.activity.util.HomeResponseFilter
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

import jp.wasabeef.blurry.Blurry

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * The constructor's mode is only a starting value: onCreate replaces it with the mode stored in
 * the arguments whenever one is present.
 */
class TVFeedFragment constructor(var mode: TVFeedFragmentMode = TVFeedFragmentMode.HomeFeed) : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider {

    companion object {
        /**
         * Passed to startActivityForResult when the genre picker opens, and checked again in
         * onActivityResult so that only that picker's result is handled.
         */
        const val kGenreSelectRequestCode = 1112

        /**
         * Arguments key under which newInstance stores the mode's enum name; onCreate turns it
         * back into a mode with valueOf.
         */
        private const val kMode = "kMode"

        /** The mode also travels in the arguments, so a fragment rebuilt from its class keeps it. */
        fun newInstance(mode: TVFeedFragmentMode) = TVFeedFragment(mode).apply { arguments = Bundle().apply { putString(kMode, mode.name) } }
    }


    /**
     * Hosts the rows. Each successful load installs a new ItemBridgeAdapter rather than changing
     * the old one.
     */
    lateinit var mVerticalGridView: VerticalGridView

    /**
     * Made visible by hideLoading only in HomeMovie and HomeSeries. Its visibility also decides
     * whether onKeypressEvent does anything.
     */
    lateinit var mGenreSelectButton: AppCompatButton

    lateinit var mTitleTextView: TextView
    lateinit var mDescriptionTextView: TextView
    lateinit var mTypeTextView: TextView
    lateinit var mYearTextView: TextView

    lateinit var mLoadingProgressBar: ProgressBar
    private lateinit var mBackgroundBannerImageView: ImageView
    private lateinit var mPlayerView: PlayerView
    private var mPlayer: SimpleExoPlayer? = null

    /**
     * Retry panel. It is made INVISIBLE rather than GONE when hidden, so it keeps its place in the
     * layout.
     */
    lateinit var mConnotConnectLinearLayout: LinearLayout
    lateinit var mRetryButton: Button
    lateinit var mErrorCodeTextView: TextView

    /**
     * Guard for loadFirstItemBannerOnce: after the header is filled once, later loads leave it
     * alone. loadData clears it only before a network fetch, so a load from the cache never
     * refills a header that is already set.
     */
    var isLoadFirstItem = false

    /**
     * Handed to the enclosing BrowseSupportFragment through getMainFragmentAdapter. It is built
     * together with the fragment and keeps a reference to it.
     */
    internal val mMainFragmentAdapter = HomeFeedFragmentAdapterImpl(this)
    var mGlideBackgroundManager: GlideBackgroundManager? = null
    /**
     * Banner URL last loaded into the background by loadFirstItemBannerOnce. restoreBanner draws
     * it again when this same fragment instance creates a new view.
     */
    var lastBannerUrl: String? = null

    /**
     * Only stored by setEntranceTransitionState; onViewCreated writes it back through that same
     * setter.
     */
    internal var mEntranceTransitionState = true
    private var mGenreID = Int.MIN_VALUE
    val TAG = "TVFeedFragment"
    /**
     * Records whether row 0 was selected when the previous key event finished. DPAD_UP moves focus
     * to the genre button only when that was true and row 0 is still selected.
     */
    private var enableGenreVerticalGridView = true

    /**
     * When true, loadData fills the grid with placeholder rows and skips every cache and network
     * path.
     */
    val isTest = false

    //player info
    var isTrailerPlaying = false
    /**
     * Read by setupPlayer. buildMediaSource plays any URL containing m3u8 as HLS, so this default
     * takes the HLS path.
     */
    var mTrailerUrl: String =
        "https://stream.example/streams/trailer/sample.m3u8"

    /**
     * Set in onAttach. The load and success handlers need it non-null, and the success handlers
     * stop early when it is null.
     */
    var mContext: Context? = null

    /**
     * Binds every view and wires both click listeners before setting up the grid. restoreBanner
     * must run after the banner ImageView is bound, because it draws into it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("on create view , saved instance : $savedInstanceState")
        val view = inflater.inflate(R.layout.fragment_tv_home_feed, container, false)
        mVerticalGridView = view.findViewById(R.id.tv_home_feed_vertical_grid_view)
        mGenreSelectButton = view.findViewById(R.id.tv_home_feed_genre_select_button)
        mGenreSelectButton.setOnClickListener { onGenreSelectButtonPressed() }
        mTitleTextView = view.findViewById(R.id.tv_home_feed_title_text_view)
        mDescriptionTextView = view.findViewById(R.id.tv_home_feed_description_text_view)
        mTypeTextView = view.findViewById(R.id.tv_home_feed_type_text_view)
        mYearTextView = view.findViewById(R.id.tv_home_feed_year_text_view)

        mLoadingProgressBar = view.findViewById(R.id.tv_home_feed_loading_progress_bar)

        mBackgroundBannerImageView = view.findViewById(R.id.tv_home_feed_main_banner)

        mPlayerView = view.findViewById(R.id.tv_home_feed_trailer_player_view)


        mConnotConnectLinearLayout = view.findViewById(R.id.tv_cannot_connect_linear_layout)
        mRetryButton = view.findViewById(R.id.tv_retry_button)
        mErrorCodeTextView = view.findViewById(R.id.tv_code_message_text_view)
        mRetryButton.setOnClickListener { onRetryPressed() }

        setupVerticalGridView()
        restoreBanner();

        return view
    }


    /**
     * Selected rows settle at a keyline 40 percent down the grid. Low-edge alignment keeps the
     * first rows at the top edge instead of pulling them down to that keyline.
     */
    private fun setupVerticalGridView() {
        with(mVerticalGridView) {
            windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
            windowAlignmentOffset = 0
            windowAlignmentOffsetPercent = 40F
        }

        Timber.d("default spacing : ${mVerticalGridView.verticalSpacing}")
        // 20 pixels between rows. Turning off clipChildren lets enlarged, focused cards draw past
        // their row's bounds.
        mVerticalGridView.verticalSpacing = 20
        mVerticalGridView.clipChildren = false

    }

    /**
     * Does nothing on a first view, because lastBannerUrl is only set once a first item has been
     * shown.
     */
    private fun restoreBanner() {
        Timber.d("restoreBanner()")
        if (lastBannerUrl == null) {
            Timber.d("last banner url is null ,returning")
            return
        }

        Timber.d("restoring last banner url")
        Glide.with(requireContext()).load(lastBannerUrl).into(mBackgroundBannerImageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because arguments are kept when the fragment is recreated, a copy rebuilt with the
        // default HomeFeed mode gets its real mode back here. An unknown name makes valueOf throw
        // IllegalArgumentException.
        arguments?.getString(kMode)?.let { mode = TVFeedFragmentMode.valueOf(it) }

        Timber.d("On Create , bundle is : $savedInstanceState")

    }

    /**
     * The background manager needs the banner, player and text views, so it can only be built here
     * after onCreateView. loadData runs on every new view, so coming back to this fragment loads
     * again, from the cache or the network.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("Setting glide background manager attach to activity : $activity , title text view : $mTitleTextView")

        mGlideBackgroundManager = GlideBackgroundManager(
            requireActivity(),
            this,
            mBackgroundBannerImageView,
            mPlayerView,
            mTitleTextView,
            mDescriptionTextView,
            mTypeTextView,
            mYearTextView
        )

        setEntranceTransitionState(mEntranceTransitionState)

        loadData()
    }

    /**
     * Removes any blur that blurEverything put over the root view before another activity opened.
     * If the view is gone, the null cast throws inside the try and the error is only logged.
     */
    override fun onResume() {
        super.onResume()

        try {
            val rootView = view?.rootView as ViewGroup
            Blurry.delete(rootView)
        } catch (e: Exception) {
            Timber.e("Blurry error : $e")
        }

        if (activity == null) {
            return
        }

        // Reports a screen view for each home mode. FavouriteFeed, and any other mode, reports
        // nothing.
        when (mode) {
            TVFeedFragmentMode.HomeFeed -> {
                MonoTracker.log(
                    requireActivity(),
                    MonoTrackerCategory.Visit,
                    MonoTrackerAction.ScreenViewed,
                    "home"
                )
            }
            TVFeedFragmentMode.HomeMovie -> {
                MonoTracker.log(
                    requireActivity(),
                    MonoTrackerCategory.Visit,
                    MonoTrackerAction.ScreenViewed,
                    "movie_home"
                )

            }
            TVFeedFragmentMode.HomeSeries -> {
                MonoTracker.log(
                    requireActivity(),
                    MonoTrackerCategory.Visit,
                    MonoTrackerAction.ScreenViewed,
                    "series_home"
                )
            }
            else -> {}
        }
    }

    /**
     * The manager holds views from the hierarchy that is being destroyed, so its work is cancelled
     * and it is dropped. onViewCreated builds a fresh one.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        mGlideBackgroundManager?.cancelEveryting()
        mGlideBackgroundManager = null
    }

    /**
     * The grid and genre button are hidden until a handler calls hideLoading, so stale rows are
     * not shown while a request is running.
     */
    private fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mVerticalGridView.visibility = View.GONE
        mGenreSelectButton.visibility = View.GONE
        mConnotConnectLinearLayout.visibility = View.INVISIBLE
    }

    /**
     * Does not touch the retry panel; callers that need it hidden set that themselves.
     */
    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.GONE
        mVerticalGridView.visibility = View.VISIBLE
        mGenreSelectButton.visibility = when (mode) {
            TVFeedFragmentMode.HomeMovie -> View.VISIBLE
            TVFeedFragmentMode.HomeSeries -> View.VISIBLE
            else -> View.GONE
        }
    }

    /**
     * Each mode checks its own DataCache flag. A refresh resets isLoadFirstItem and fetches, which
     * leaves the header to be filled by the new data. Otherwise the cached response is passed
     * straight to the success handler, and the !! relies on the cache holding a response whenever
     * it reports no refresh is needed.
     */
    private fun loadData() {

        if (isTest) {
            loadTestData()
        } else {
            when (mode) {
                TVFeedFragmentMode.HomeFeed -> {
                    if (DataCache.shouldRefreshHome()) {
                        isLoadFirstItem = false
                        loadHomeFeed()
                    } else {
                        val response = DataCache.homeResponse
                        handleHomeFeedSuccess(response!!)
                    }
                    hideGenreSelectButton()
                }
                TVFeedFragmentMode.HomeMovie -> {
                    if (DataCache.shouldRefreshHomeMovieResponse()) {
                        isLoadFirstItem = false
                        loadHomeMovieFeed()
                    } else {
                        val response = DataCache.homeMovieResponse
                        handleHomeFeedSuccess(response!!)
                    }
                }
                TVFeedFragmentMode.HomeSeries -> {
                    if (DataCache.shouldRefreshHomeSeriesResponse()) {
                        isLoadFirstItem = false
                        loadHomeSeriesFeed()

                    } else {
                        val response = DataCache.homeSeriesResponse
                        handleHomeFeedSuccess(response!!)
                    }
                }
                TVFeedFragmentMode.FavouriteFeed -> {
                    hideGenreSelectButton()
                    if (DataCache.shouldRefreshFavList()) {
                        isLoadFirstItem = false
                        loadFavouriteList()
                    } else {
                        handleFavouriteListSuccess(DataCache.favList)
                    }
                    hideGenreSelectButton()
                }
                else -> {}
            }
        }
    }

    /**
     * Ten rows, each holding ten text items "Item 1" to "Item 10", shown with GridItemPresenter.
     * No network, cache or header is involved.
     */
    private fun loadTestData() {
        val rowsAdapter = ArrayObjectAdapter(ListRowPresenter())
        for (i in 1..10) {
            val cardPresenter = GridItemPresenter(mContext!!)
            val listRowAdapter = ArrayObjectAdapter(cardPresenter)

            for (j in 1..10) {
                listRowAdapter.add("Item $j")
            }

            val header = HeaderItem("Header$i")
            rowsAdapter.add(ListRow(i.toLong(), header, listRowAdapter))
        }

        val bridgeAdapter = ItemBridgeAdapter(rowsAdapter)
        mVerticalGridView.adapter = bridgeAdapter
    }

    /**
     * Both handlers are passed as function references, and MonoMaxAPI calls one of them when the
     * request finishes. The movie and series loaders below do the same and share the same
     * handlers.
     */
    private fun loadHomeFeed() {
        Timber.d("loading home feed")

        showLoading()
        MonoMaxAPI.getHomeFeed(
            mContext!!,
            ::handleHomeFeedSuccess, ::handleHomeFeedFailed
        )
    }

    private fun loadHomeMovieFeed() {
        Timber.d("loading home movie feed")

        showLoading()
        MonoMaxAPI.getHomeMovieFeed(
            mContext!!,
            ::handleHomeFeedSuccess, ::handleHomeFeedFailed
        )
    }

    private fun loadHomeSeriesFeed() {
        Timber.d("loading home series feed")

        showLoading()
        MonoMaxAPI.getHomeSeriesFeed(
            mContext!!,
            ::handleHomeFeedSuccess, ::handleHomeFeedFailed
        )
    }

    /**
     * The response is stored in the cache for this mode before the attachment check. A reply that
     * arrives after the fragment has detached is still kept for the next loadData.
     */
    private fun handleHomeFeedSuccess(homeResponse: HomeResponse) {
        Timber.d("Get home feed success")

        mConnotConnectLinearLayout.visibility = View.INVISIBLE

        when (mode) {
            TVFeedFragmentMode.HomeFeed -> DataCache.homeResponse = homeResponse
            TVFeedFragmentMode.HomeMovie -> DataCache.homeMovieResponse = homeResponse
            TVFeedFragmentMode.HomeSeries -> DataCache.homeSeriesResponse = homeResponse
            else -> {}
        }


        if (activity == null || mContext == null) {
            return
        }

        hideLoading()


        // =========re-arrange section list
        val reArrangedHomeResponse = HomeResponseFilter.reArrangeHomeSectionList(homeResponse)

        var firstItem: MovieElement? = null

        // An empty or missing section list hides the spinner but leaves the grid without new rows,
        // and a toast is shown.
        val sectionList = reArrangedHomeResponse?.data
        if (sectionList == null || sectionList.size == 0) {
            activity?.runOnUiThread {
                Toast.makeText(activity, "Section list is null or empty", Toast.LENGTH_SHORT).show()
            }
            return
        }

        val listRowAdapter = ArrayObjectAdapter(MovieListRowPresenter())

        var listRowCounter = 0L
        for (section in sectionList) {
            val sectionTitle = section.title
            val sectionType = section.type
            val itemList = section.items

            // Banner sections get no row and do not advance the row counter.
            if (sectionType.equals("banner", true)) {
                continue
            }

            // Slug "hot-movie", in any letter case, turns on rank numbers for that row's cards.
            val isHotMovie = section.slug.equals("hot-movie", true)

            val isLandscape: Boolean

            val cardWidth: Int
            val cardHeight: Int
            val isTvShow: Boolean
            // Display hint "tvshow" uses the landscape card size and sets isTvShow. "landscape"
            // uses the landscape size only. Any other hint, including null, gets the poster size.
            if (section.display_hint.equals("landscape", true) || section.display_hint.equals(
                    "tvshow",
                    true
                )
            ) {
                if (section.display_hint.equals("tvshow", true)) {
                    cardWidth = R.dimen.tv_landscape_card_width
                    cardHeight = R.dimen.tv_landscape_card_height
                    isTvShow = true
                    isLandscape = true
                } else {
                    cardWidth = R.dimen.tv_landscape_card_width
                    cardHeight = R.dimen.tv_landscape_card_height
                    isLandscape = true
                    isTvShow = false
                }
            } else {
                cardWidth = R.dimen.tv_poster_card_width
                cardHeight = R.dimen.tv_poster_card_height
                isLandscape = false
                isTvShow = false
            }

            // A new presenter is made for each section, so rows can differ in card size and flags.
            val cardPresenter = MoviePosterCardPresenter(
                requireActivity(),
                mContext!!,
                resources.getDimensionPixelSize(cardWidth),
                resources.getDimensionPixelSize(cardHeight),
                mGlideBackgroundManager!!,
                isHotMovie,
                isLandscape,
                isTvShow
            )
            val listRowItemAdapter = ArrayObjectAdapter(cardPresenter)

            // History items wrap a product. Items without a product are skipped. An item with no
            // sub counts as a movie and any other as a series, and a missing year becomes 2014.
            if (sectionType.equals("history", true)) {

                if (itemList == null || itemList.size == 0) {
                    Timber.d("item list for this section is null ,continuing")
                    continue
                }

                for (item in itemList) {
                    val product = item.product
                    val subType = if (item.sub == null) "movie" else "series"
                    if (product == null) {
                        continue
                    }
                    val movieElement = MovieElement(
                        product.id ?: 0,
                        product.title ?: "",
                        product.title ?: "",
                        subType,
                        product.description ?: "",
                        product.description ?: "",
                        product.poster ?: "",
                        product.banner ?: "",
                        item.promo ?: "",
                        product.year ?: 2014,
                        "",
                        0,
                        0,
                        item?.latest_ep ?: 0
                    )

                    // firstItem ends up as the first card in display order across all rows, taken
                    // after rearranging and after skipping banners and empty sections.
                    if (firstItem == null) {
                        firstItem = movieElement // first item
                    }

                    listRowItemAdapter.add(movieElement)

                }
            } else if (sectionType.equals("product", true)) {


                if (itemList == null || itemList.size == 0) {
                    Timber.d("product item list is null, continuing")
                    continue
                }

                // Rank numbers start at 1 and go up by one per item, so the third card in a
                // hot-movie row gets 3. In other rows the field is 0.
                var hotMovieCounter = 1

                for (item in itemList) {
                    Timber.d("product item $item")
                    val ho = if (isHotMovie) hotMovieCounter else 0

                    val movieElement = MovieElement(
                        item.id ?: 0,
                        item.title ?: "",
                        item.title ?: "",
                        item.kind ?: "",
                        item.description ?: "",
                        item.description ?: "",
                        item.poster ?: "",
                        item.banner ?: "",
                        item.promo ?: "",
                        item.year ?: 0,
                        "",
                        0,
                        ho,
                        item?.latest_ep ?: 0
                    )

                    if (firstItem == null) {
                        firstItem = movieElement // first item
                    }

                    listRowItemAdapter.add(movieElement)
                    ++hotMovieCounter

                }

                // The section's more value is added after the cards, so the row adapter holds an
                // item that is not a MovieElement in last place.
                if (section.more != null) {
                    Timber.d("Handle on movie more : ${section.more}")
                    listRowItemAdapter.add(section.more)
                }
            }

            // Row ids count only the rows actually added. For sections banner, product with 5
            // items, history with none, and product with 3 items, the two product rows get ids 0
            // and 1. A section that is neither history nor product still gets a row, but with no
            // cards.
            val index = listRowCounter++
            val header = HeaderItem(sectionTitle)
            listRowAdapter?.add(ListRow(index, header, listRowItemAdapter))

        }


        val bridgeAdapter = ItemBridgeAdapter(listRowAdapter)
        mVerticalGridView.adapter = bridgeAdapter

        // Fills the header only if nothing has been shown since isLoadFirstItem was last cleared.
        loadFirstItemBannerOnce(firstItem)


        mVerticalGridView.requestFocus()

        // A host that is not TVMainTabsActivity makes the cast throw, and the error is only
        // logged. Otherwise the left menu is hidden 500 ms later on the looper of the calling
        // thread.
        try {
            val tabsActivity = activity as TVMainTabsActivity
            Handler().postDelayed(
                { tabsActivity.hideLeftMenu() },
                500
            )
        } catch (e: Exception) {
            Timber.d("Error while trying to hide left menu")
        }
    }

    /**
     * The grid stays hidden from showLoading, so the panel shows the server code and message in
     * its place.
     */
    private fun handleHomeFeedFailed(code: Int, message: String) {
        Timber.d("Get home feed failed")

        hideGenreSelectButton()
        mConnotConnectLinearLayout.visibility = View.VISIBLE
        mLoadingProgressBar.visibility = View.GONE
        mErrorCodeTextView.text = "code : $code, message : $message"
    }

    /**
     * With no access token, nothing is fetched: a toast is shown and hideLoading shows whatever
     * the grid already holds.
     */
    private fun loadFavouriteList() {
        Timber.d("Loading favourite")

        if (Config.getInstance(mContext!!).accessToken == null) {
            Timber.d("Auth is null can't load favourite list")
            Toast.makeText(mContext, "Auth is null", Toast.LENGTH_SHORT).show()
            hideLoading()
            return
        }

        // =========can load favourite
        showLoading()
        MonoMaxAPI.getFavoritesList(
            mContext!!,
            ::handleFavouriteListSuccess, ::handleFavouriteListFailed
        )
    }

    /**
     * Reached both from the network and from the cache path in loadData.
     */
    private fun handleFavouriteListSuccess(favList: List<FavoriteElement>?) {
        if (activity == null || mContext == null) {
            return
        }

        hideLoading()
        mConnotConnectLinearLayout.visibility = View.INVISIBLE


        Timber.d("Get favourite list failed")


        // An empty or null list shows the panel and leaves DataCache.favList unchanged, so the
        // cache is only written with a non-empty list.
        if (favList == null || favList.size == 0) {
            Timber.d("Empty fav list")
            mConnotConnectLinearLayout.visibility = View.VISIBLE

            mErrorCodeTextView.text = "message : " + "Favourite list is empty"
            mRetryButton.setOnClickListener {
                onRetryPressed()
            }



            return
        }

        DataCache.favList = favList
        val listRowAdapter = ArrayObjectAdapter(MovieListRowPresenter())

        Timber.d("fav list :  $favList")

        var firstItem: MovieElement? = null

        //========= can load fav list

        val favTitle = getString(R.string.tv_main_menu_favourites)
        val cardPresenter = MoviePosterCardPresenter(
            requireActivity(),
            mContext!!,
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_height),
            mGlideBackgroundManager!!
        )
        val listRowItemAdapter = ArrayObjectAdapter(cardPresenter)

        // Every field comes from the product, with defaults when it is missing. The year defaults
        // to 2020, promo is always empty, and the product's updated value fills the slot that the
        // home rows leave empty.
        for (l in favList) {
            val product = l.product
            val movieElement = MovieElement(
                product?.id ?: 0,
                l.product?.title ?: "",
                l.product?.title ?: "",
                l.product?.kind ?: "",
                l.product?.description ?: "",
                l.product?.description ?: "",
                l.product?.poster ?: "",
                l.product?.banner ?: "",
                "",
                l.product?.year ?: 2020,
                l.product?.updated ?: "",
                0,
                0,
                0
            )

            if (firstItem == null) {
                firstItem = movieElement // first item
            }

            listRowItemAdapter.add(movieElement)
        }

        // Favourites always make a single row with id 0, titled with the menu string.
        val index = 0L
        val header = HeaderItem(favTitle)
        listRowAdapter?.add(ListRow(index, header, listRowItemAdapter))


        val bridgeAdapter = ItemBridgeAdapter(listRowAdapter)
        mVerticalGridView.adapter = bridgeAdapter

        loadFirstItemBannerOnce(firstItem)

        mVerticalGridView.requestFocus()
    }

    private fun handleFavouriteListFailed(message: String) {
        Timber.d("Get favourite feed failed")
        mConnotConnectLinearLayout.visibility = View.VISIBLE
        mLoadingProgressBar.visibility = View.GONE
        mErrorCodeTextView.text = "message : $message"
    }

    /**
     * Stops early once the fragment is detached or the header has already been filled. A null
     * element clears the title, type and description but leaves the year text as it was.
     */
    private fun loadFirstItemBannerOnce(firstElement: MovieElement?) {
        if (context == null) {
            return
        }
        Timber.d("loadfiestItembanneronce()")

        if (isLoadFirstItem == true) {
            Timber.d("already load first item , returning")
            return
        }

        isLoadFirstItem = true
        if (firstElement == null) {
            Timber.d("First item is null,  setting blank")
            mTitleTextView.text = ""
            mTypeTextView.text = ""
            mDescriptionTextView.text = ""
            return
        }
        Timber.d("first item is NOT null , setting detail")
        mTitleTextView.text = firstElement.name
        mDescriptionTextView.text = firstElement.description
        mTypeTextView.text =
            getString(if (firstElement.type.equals("movie", true)) R.string.Movie else R.string.Series)
        mYearTextView.text = firstElement.year.toString()

        // Shows the gradient while the image loads and plain black if loading fails.
        Glide.with(requireContext())
            .load(firstElement.banner_url)
            .centerCrop()
            .placeholder(R.drawable.left_to_right_black_gradient)
            .transition(DrawableTransitionOptions.withCrossFade())
            .error(R.color.black)
            .into(mBackgroundBannerImageView)


        lastBannerUrl = firstElement.banner_url
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        mContext = context
    }

    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    /**
     * Pairs with the unregister in onStop, so key events reach this fragment only while it is
     * started and it is never registered twice.
     */
    override fun onStart() {
        super.onStart()

        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)

        super.onStop()
    }

    private fun showGenreSelectButton() {
        mGenreSelectButton.visibility = View.VISIBLE
    }

    private fun hideGenreSelectButton() {
        mGenreSelectButton.visibility = View.GONE
    }

    //========== genre select related
    private fun blurEverything() {
        try {
            val rootView = view?.rootView as ViewGroup
            Blurry.with(context)
                .radius(10)
                .sampling(8)
                .color(Color.argb(66, 0, 0, 0))
                .async()
                .animate(500)
                .onto(rootView)
        } catch (e: Exception) {
            Timber.e("wasabeef error")
        }

    }

    /**
     * The product type extra is added only in the movie and series modes. The picker's reply
     * arrives in onActivityResult under kGenreSelectRequestCode.
     */
    private fun onGenreSelectButtonPressed() {
        Timber.d("Genre select button pressed")
        blurEverything()

        val intent = Intent(context, TVGenreSelectActivity::class.java)

        when (mode) {
            TVFeedFragmentMode.HomeMovie -> intent.putExtra("TVGenreSelectProductType", "movie")
            TVFeedFragmentMode.HomeSeries -> intent.putExtra("TVGenreSelectProductType", "series")
            else -> {

            }
        }

        startActivityForResult(intent, kGenreSelectRequestCode)
        activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    /**
     * Runs on the main thread. It only acts while the genre button is visible, that is in the
     * movie or series modes after loading has finished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onKeypressEvent(keyPressEvent: KeyPressEvent) {

        if (mGenreSelectButton.visibility != View.VISIBLE) {
            return
        }


        val msg =
            "got key press event,selectedPosition : ${mVerticalGridView.selectedPosition} , is enable : $enableGenreVerticalGridView"
        Timber.d(msg)

        if (keyPressEvent.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Focus moves up to the genre button only from row 0, and only when the previous event
            // also ended on row 0, so a single UP that reaches the first row does not jump past
            // it.
            if (mVerticalGridView.hasFocus() && mVerticalGridView.selectedPosition == 0 && enableGenreVerticalGridView) {
                Timber.d("Focusing on genre")


                mGenreSelectButton.requestFocus()
            }
        } else if (keyPressEvent.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // DOWN from the genre button gives focus back to the grid.
            if (mGenreSelectButton.hasFocus()) {
                mVerticalGridView.requestFocus()
            }

        }

        enableGenreVerticalGridView = mVerticalGridView.selectedPosition == 0
    }

    /**
     * Only an OK result from the genre picker is acted on. Missing extras fall back to genre id 1
     * and empty strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.d("we got activity result , requestCode : $requestCode, result code : $resultCode, data ; $data")

        if (activity == null || activity!!.isFinishing) {
            Timber.d("activity is null or finishing , abort.!!")
        }


        if (requestCode == kGenreSelectRequestCode && resultCode == Activity.RESULT_OK) {
            Timber.d("we got genre select ok !!, data : $data")
            val genreID = data?.getIntExtra("TVGenreSelectGenreID", 1) ?: 1
            val genreName = data?.getStringExtra("TVGenreSelectGenreName") ?: ""
            val list = data?.getStringExtra("kGenrePage") ?: ""
            val genreValue = data?.getStringExtra("kGenreValue") ?: ""
            val titleType = data?.getStringExtra("kTitleType") ?: ""
            val genre = data?.getStringExtra("kGenre") ?: ""
            val origin = data?.getStringExtra("kOrigin") ?: ""

            Timber.d("selected genre id : $genreID, $genreName")


            // The kGenrePage value chooses the screen: "tag" or "category" opens the product grid,
            // and "origin-home" or "genre-home" opens the origin and genre home. Any other value
            // opens nothing. In each case the screen is blurred before it starts, and onResume
            // removes the blur.
            if (list.equals("tag", true) || list.equals("category", true)) {
                val intent = Intent(requireActivity(), TVProductGridListActivity::class.java)
                intent.putExtra("TVListGenreActivityGenreID", genreID)
                intent.putExtra("TVListGenreActivityGenreName", genreName)
                intent.putExtra("TVListGenreActivityList", list)
                intent.putExtra("TVListGenreActivityGenreValue", genreValue)
                when (mode) {
                    TVFeedFragmentMode.HomeMovie -> intent.putExtra("TVListGenreActivityType", "movie")
                    TVFeedFragmentMode.HomeSeries -> intent.putExtra("TVListGenreActivityType", "series")
                    else -> {

                    }
                }
                blurEverything()
                startActivity(intent)
                activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            } else if (list.equals("origin-home", true) || list.equals("genre-home", true)) {
                val intent = Intent(requireActivity(), TVOriginGenreHomeActivity::class.java)
                intent.putExtra("TVListGenreActivityList", list)
                intent.putExtra("TVListGenreActivityTitleType", titleType)
                intent.putExtra("TVListGenreActivityGenre", genre)
                intent.putExtra("TVListGenreActivityOrigin", origin)
                when (mode) {
                    TVFeedFragmentMode.HomeMovie -> intent.putExtra("TVListGenreActivityType", "movie")
                    TVFeedFragmentMode.HomeSeries -> intent.putExtra("TVListGenreActivityType", "series")
                    else -> {

                    }
                }

                blurEverything()

                startActivity(intent)
                activity?.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            }


        }
    }


    // ====== player related

    fun showStaticBG() {
        // Also releases the player, so switching back to the banner always stops playback.
        mBackgroundBannerImageView.visibility = View.VISIBLE
        mPlayerView.visibility = View.GONE


        releasePlayer()
    }

    fun showTrailerView() {
        mBackgroundBannerImageView.visibility = View.GONE
        mPlayerView.visibility = View.VISIBLE
    }

    /**
     * Any earlier player is released first, so at most one exists. Controls are turned off, and
     * when playback ends the listener switches back to the banner.
     */
    fun setupPlayer() {
        releasePlayer()
        showTrailerView()
        isTrailerPlaying = true
        mPlayer = SimpleExoPlayer.Builder(requireContext()).build()
        mPlayerView.player = mPlayer
        mPlayerView.useController = false
        mPlayerView.controllerAutoShow = false
        mPlayerView.controllerShowTimeoutMs = 2000 // 2s

        mPlayer.apply {
            this?.addListener(object : Player.Listener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // The isAdded check keeps a late callback from touching views after the
                    // fragment has been removed.
                    if (playbackState == Player.STATE_ENDED && isAdded) {
                        Timber.d("trailer ended, showing bg")
                        showStaticBG()
                    }
                }
            })
        }

        val uri = Uri.parse(mTrailerUrl)
        val mediaSource = buildMediaSource(uri)
        mPlayer?.playWhenReady = true
        mPlayer?.prepare(mediaSource)
    }

    /**
     * Can be called repeatedly: when no player exists, it only clears the playing flag.
     */
    fun releasePlayer() {
        if (mPlayer != null) {
            mPlayer?.release()
            mPlayer = null
        }

        isTrailerPlaying = false
    }

    /**
     * If "m3u8" appears anywhere in the URI, it is played as HLS; every other URI is treated as
     * DASH. Requests send the user agent from Config.
     */
    private fun buildMediaSource(uri: Uri): MediaSource {

        val filter = "m3u8"
        val userAgent = Config.getInstance(requireContext()).getUserAgent()

        val dataSourceFactory: DefaultDataSourceFactory =
            DefaultDataSourceFactory(requireContext(), userAgent)
        return if (uri.toString().contains(filter)) {
            val hls = HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))



            hls
        } else {
            val dash: DashMediaSource = DashMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri))


            dash
        }

    }


    /**
     * Stops the background manager's timer, then shows the static banner. showStaticBG already
     * releases the player, and the second release finds it null.
     */
    override fun onPause() {
        super.onPause()

        mGlideBackgroundManager?.cancelTimer()

        showStaticBG()
        releasePlayer()
    }

    /**
     * Shows the spinner and runs loadData again for the current mode, which may answer from the
     * cache without a request.
     */
    private fun onRetryPressed() {
        mConnotConnectLinearLayout.visibility = View.INVISIBLE
        mLoadingProgressBar.visibility = View.VISIBLE


        loadData()
    }


    /**
     * Scaling is turned off when it is created. Entrance transition state from
     * BrowseSupportFragment is passed on to the fragment's own setter.
     */
    class HomeFeedFragmentAdapterImpl(fragment: TVFeedFragment) :
        BrowseSupportFragment.MainFragmentAdapter<TVFeedFragment?>(fragment) {
        init {
            setScalingEnabled(false)
        }

        override fun setEntranceTransitionState(state: Boolean) {
            (fragment as TVFeedFragment).setEntranceTransitionState(state)
        }
    }
}
