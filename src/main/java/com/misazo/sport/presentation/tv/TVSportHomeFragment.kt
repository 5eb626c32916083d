/*
 * Shows the sport home feed on a Leanback TV screen as a vertical grid of card rows, with a banner
 * area above it, and plugs into a BrowseSupportFragment through the main fragment adapter. Each
 * load shows a shimmer skeleton, asks the view model for sections filtered by the current
 * sub-profile's selected competitions, and collects homeState. The collector's mode string sends a
 * success either to a full rebuild (onLoadSuccess) or to a rebuild that keeps the first row
 * (onLoadSelectSuccess). Card clicks come back through the presenter delegate methods: opening
 * detail or player pages skips the reload on the next resume, while toggling a competition saves
 * the choice and reloads after a 300 ms debounce.
 */
package com.misazo.sport.presentation.tv

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.misazo.data.config.CommonConfig
import com.misazo.data.config.util.AppLanguage
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ErrorData
import com.misazo.data.network.model.ResultState
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.sport.R
import com.misazo.sport.data.model.home.SportsHomeItem
import com.misazo.sport.data.model.home.SportsHomeResponse
import com.misazo.sport.presentation.tv.presenter.GlideBackgroundSportHomeManager
import com.misazo.sport.presentation.tv.presenter.SportHomePosterCardPresenter
import com.misazo.sport.presentation.tv.presenter.SportHomePosterCardPresenterDelegate
import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.util.NavigateHelper
import com.misazo.ui.util.SystemUtils.overrideTransition
import com.misazo.ui.util.ViewUtil
import com.misazo.ui.util.datetime.DateTimeUtils
import com.misazo.ui.xml.TVMessageDialogFragment
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.faltenreich.skeletonlayout.Skeleton
import com.faltenreich.skeletonlayout.applySkeleton

import jp.wasabeef.blurry.Blurry

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Acts as the browse fragment's main fragment through mMainFragmentAdapter, and as the delegate
 * that every SportHomePosterCardPresenter built here calls on clicks.
 */
class TVSportHomeFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider,
    SportHomePosterCardPresenterDelegate {
    private val event2Tracker: Event2Tracker by inject()
    internal val viewModel: TVSportHomeViewModel by viewModel()

    private val navigateHelper: NavigateHelper by inject()
    /**
     * Set in onAttach and never cleared. The load and success paths return early while it is null,
     * and the presenters and skeleton colors use it with !!.
     */
    var mContext: Context? = null
    /**
     * Only written by setEntranceTransitionState; nothing in this class reads it.
     */
    private var mEntranceTransitionState = true
    /**
     * Created in onViewCreated and set to null in onDestroyView. Every presenter receives it with
     * !!, so rows can only be built while a view exists.
     */
    private var mGlideBackgroundSportHomeManager: GlideBackgroundSportHomeManager? = null
    private lateinit var mVerticalGridView: VerticalGridView
    private lateinit var mBackgroundBannerImageView: ImageView
    private lateinit var mSkeletonView: VerticalGridView
    /**
     * Replaced on every skeletonUIForLoading call. Each load path calls that before requesting
     * data, so the success and failure handlers find it initialized.
     */
    private lateinit var mSkeleton: Skeleton
    private lateinit var mCompetitionLinearLayout: LinearLayout

    /**
     * The single active homeState collector. observeViewModel cancels it before starting another,
     * so only one mode handles results.
     */
    private var homeStateJob: Job? = null

    private lateinit var mCompetitionLogoImageView: ImageView
    private lateinit var mCompetitionNameTextView: TextView
    private lateinit var mHomeTeamTextView: TextView
    private lateinit var mAwayTeamTextView: TextView
    private lateinit var mMatchStatusTextView: TextView
    private lateinit var mTimeTextView: TextView
    private lateinit var mHighlightsTextView: TextView
    private lateinit var mCompetitionEmptyLinearLayout: LinearLayout

    private val mMainFragmentAdapter = SportHomeFragmentAdapterImpl(this)
    private val listRowPresenter = MovieListRowPresenter()
    /**
     * The row adapter is created with the fragment, not the view, so its rows survive
     * onDestroyView; onResume empties it before reloading.
     */
    private val adapter = ArrayObjectAdapter(listRowPresenter)
    /**
     * Assigned only in onLoadSuccess, where it wraps adapter for mVerticalGridView.
     */
    lateinit var bridgeAdapter: ItemBridgeAdapter
    private var isLoadFirstItem = false

    /**
     * When true, the next onResume rebuilds the feed. onClick and onClickPlayer clear it so that
     * returning from detail or the player keeps the current rows; competition toggles and
     * onDestroyView set it again.
     */
    private var isOnLoadSportHome = true
    /**
     * Stays true until the first competition toggle. onLoadFailed uses it to choose a full-screen
     * dialog over the smaller one.
     */
    private var isOnLoadFirst = true
    /**
     * Slugs of the selected competitions that are sent to the view model. Assigned in onResume,
     * loadSportHomeFeed and the click handlers.
     */
    private lateinit var selectedList: List<String>
    private val handler = Handler(Looper.getMainLooper())
    private val debounceDelay = 300L
    /**
     * The pending debounced reload from onClickSelectCompetition. It is removed from handler
     * whenever a newer toggle, a clear or view destruction makes it stale.
     */
    private var pendingLoadRunnable: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("On Create , bundle is : $savedInstanceState")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tv_sport_home, container, false)
        mVerticalGridView = view.findViewById(R.id.tv_sport_feed_vertical_grid_view)
        mBackgroundBannerImageView = view.findViewById(R.id.tv_home_feed_main_banner)

        mCompetitionLinearLayout =
            view.findViewById(R.id.cell_tv_competition_linear_layout)
        mCompetitionLogoImageView =
            view.findViewById(R.id.cell_tv_competition_logo_image_view)
        mCompetitionNameTextView =
            view.findViewById(R.id.cell_tv_competition_name_text_view)
        mHomeTeamTextView = view.findViewById(R.id.cell_tv_home_team_text_view)
        mAwayTeamTextView = view.findViewById(R.id.cell_tv_away_team_text_view)
        mMatchStatusTextView = view.findViewById(R.id.cell_tv_match_status_text_view)
        mTimeTextView = view.findViewById(R.id.cell_tv_time_text_view)
        mHighlightsTextView = view.findViewById(R.id.cell_tv_highlights_text_view)

        mCompetitionEmptyLinearLayout =
            view.findViewById(R.id.cell_tv_competition_empty_linear_layout)
        mSkeletonView = view.findViewById(R.id.tv_sport_skeleton_vertical_grid_view)
        ViewUtil.setStrokeRadiusForView(
            mCompetitionLinearLayout, requireActivity(),
            8f,
            R.color.white,
            R.color.clear,
            0
        )
        ViewUtil.setStrokeRadiusForView(
            mHighlightsTextView, requireActivity(),
            8f,
            R.color.white,
            R.color.clear,
            0
        )
        // Hidden until a success handler decides whether any qualifying item arrived.
        mCompetitionEmptyLinearLayout.visibility = GONE

        // Loads the font once and shares it across all six banner text views.
        val typeface = ResourcesCompat.getFont(requireActivity(), R.font.notosans)
        mCompetitionNameTextView.typeface = typeface
        mHomeTeamTextView.typeface = typeface
        mAwayTeamTextView.typeface = typeface
        mMatchStatusTextView.typeface = typeface
        mTimeTextView.typeface = typeface
        mHighlightsTextView.typeface = typeface

        setupVerticalGridView()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("Setting glide background manager attach to activity : ${activity}")
        Timber.d("loading home feed Get home onViewCreated")
        // Needs the banner views found in onCreateView, so it is built here. It must exist before
        // any success handler runs, and onResume, which starts loading, comes after onViewCreated.
        mGlideBackgroundSportHomeManager =
            GlideBackgroundSportHomeManager(
                requireActivity(),
                this,
                mBackgroundBannerImageView,
                mCompetitionLinearLayout,
                mCompetitionLogoImageView,
                mCompetitionNameTextView,
                mHomeTeamTextView,
                mAwayTeamTextView,
                mMatchStatusTextView,
                mTimeTextView,
                mHighlightsTextView
            )
        setEntranceTransitionState(mEntranceTransitionState)
        // The grid stays hidden behind the skeleton until onLoadSuccess shows it.
        mVerticalGridView.visibility = GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()

        // Removes any blur overlay left on the root view. A null view makes the cast throw, and
        // any failure is only logged.
        try {
            val rootView = this.view?.rootView
            Blurry.delete(rootView as ViewGroup)
        } catch (e: Exception) {
            Timber.e("Blurry error : $e")
        }

        // Skipped when returning from a detail or player page, which keeps the current rows and
        // banner.
        if (isOnLoadSportHome) {
            // On the first resume the adapter is empty, so the size check also keeps the lateinit
            // bridgeAdapter from being read before onLoadSuccess assigns it.
            if (adapter.size() > 0) {
                clearRowsExceptAll()
                bridgeAdapter.notifyDataSetChanged()
            }
            skeletonUIForLoading()
            // getOrPut creates and stores an empty set for a profile with no entry, so a new
            // profile sends an empty list.
            val selecteds = CommonConfig.selectedCompetitionsByProfile.getOrPut(
                CommonConfig.selectedSubProfileId.toString()
            ) { mutableSetOf() }
            selectedList = selecteds.toList()
            loadSportHomeFeed()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops only the banner manager's timer; the manager itself is kept for when the fragment
        // resumes.
        mGlideBackgroundSportHomeManager?.cancelTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels banner work and drops the manager, which was given this view's banner views.
        mGlideBackgroundSportHomeManager?.cancelEveryting()
        mGlideBackgroundSportHomeManager = null
        // A debounced reload still pending would touch views of the destroyed layout, so it is
        // removed.
        pendingLoadRunnable?.let {
            handler.removeCallbacks(it)
        }
        pendingLoadRunnable = null
        // Resetting these flags makes the next view reload the feed and fill the banner again.
        isOnLoadSportHome = true
        isLoadFirstItem = false
        Timber.e("sport home  onDestroyView isOnLoadSportHome : $isOnLoadSportHome")

    }

    private fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    private fun setupVerticalGridView() {

        mVerticalGridView.apply {
            this.windowAlignment = VerticalGridView.WINDOW_ALIGN_LOW_EDGE
            this.windowAlignmentOffset = 0
            this.windowAlignmentOffsetPercent = 40.0f // Set scroll position at 40% of the screen

            Timber.d("default spacing : ${this.verticalSpacing}")

            this.verticalSpacing = 0
            // Lets the grid's children draw outside their own bounds.
            this.setClipChildren(false)
        }

    }

    private fun loadSportHomeFeed() {

        // Returns when the fragment is detached or its activity is finishing. requireActivity is
        // reached only after the activity null check, so it does not throw here.
        if (activity == null || mContext == null || !isAdded || requireActivity().isFinishing) return

        // Re-reads the per-profile set, so after onClickClearCompetition removes the entry this
        // sends an empty list.
        val selecteds = CommonConfig.selectedCompetitionsByProfile.getOrPut(
            CommonConfig.selectedSubProfileId.toString()
        ) { mutableSetOf() }
        selectedList = selecteds.toList()

        // Starts the collector before the request, so the result goes to onLoadSuccess.
        observeViewModel("loadHome")
        viewModel.loadSportHome(selectedList)
    }

    private fun observeViewModel(mode: String) {
        homeStateJob?.cancel()
        // Runs in the view lifecycle scope, so collection stops when the view is destroyed.
        homeStateJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.homeState.collect { state ->
                Timber.d("Sport mode : $mode Home =====> $state")
                // Loading does nothing here because the skeleton is already showing.
                when (state) {
                    is ResultState.Loading -> {

                    }
                    is ResultState.Success -> {
                        // A null response is ignored, and a mode other than loadHome or onClick
                        // ignores a success.
                        state.response?.let { response ->
                            when (mode) {
                                "loadHome" -> onLoadSuccess(response)
                                "onClick" -> onLoadSelectSuccess(response)
                            }
                        }
                        // Runs after every Success, including one with a null response; Failed
                        // states are not reset here.
                        viewModel.resetHomeState()
                    }

                    is ResultState.Failed -> {
                        onLoadFailed(state.errorModel)
                    }
                }
            }
        }
    }


    internal fun onLoadSuccess(sportHomeResponse: SportsHomeResponse) {
        // These guards make a result that arrives after detaching or after activity teardown do
        // nothing.
        if (this.activity == null || mContext == null || !isAdded) return

        if(activity?.isFinishing == true || activity?.isDestroyed == true) return

        mVerticalGridView.visibility = VISIBLE
        mSkeletonView.visibility = GONE
        // mSkeleton was set by skeletonUIForLoading before this load began.
        mSkeleton.showOriginal()

        val reArrangeResponse =
            HomeResponseFilter.reArrangeSportHomeSectionList(sportHomeResponse)

        Timber.d("Get home feed success reArrangeResponse : $reArrangeResponse")

        // The dialog shows over an empty grid; the skeleton is already gone and no banner is
        // filled.
        if (reArrangeResponse?.data.isNullOrEmpty()) {
            TVMessageDialogFullScreenFragment(
                "Section list is null or empty", "", "", ""
            ).show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
            return
        }

        // Example: sections [banner, competition layout with 3 items, match with no items, vod
        // with 2 items and canSeeMore] give row 0 with 3 cards plus any trailing marker, then row
        // 1 with 2 cards plus the vod contentType string. The banner and the empty match section
        // produce no rows.
        reArrangeResponse?.data?.let { sectionList ->

            var firstElement: SportsHomeItem? = null
            var firstSlug: String? = null
            var firstTitle: String? = null
            var isCompetitionEmpty = true
            // Row id. It only advances when a row is added, so skipped sections leave no gap.
            var i = 0L
            for (section in sectionList) {
                val layoutType = section.layoutType
                val movieList = section.items

                if (layoutType.equals("banner", true)) {
                    continue
                }

                var presenterWith = R.dimen.tv_sport_home_poster_card_width
                var presenterHeight = R.dimen.tv_sport_home_poster_card_height

                var title = ""
                // Competition layout rows get an empty header and their own card size. layoutType
                // is compared ignoring case, while the contentType checks below are exact.
                if (layoutType.equals("competition", true)) {
                    //competition widget
                    title = ""
                    presenterWith = R.dimen.tv_sport_competition_poster_card_width
                    presenterHeight = R.dimen.tv_sport_competition_poster_card_height

                } else {
                    title = section.title.toString()
                }

                // One presenter per row, sized in pixels from the chosen dimens and given the
                // section's layout and content types.
                val sportHomePosterCardPresenter = SportHomePosterCardPresenter(
                    this@TVSportHomeFragment,
                    requireActivity(),
                    mContext!!,
                    this,
                    resources.getDimensionPixelSize(presenterWith),
                    resources.getDimensionPixelSize(presenterHeight),
                    mGlideBackgroundSportHomeManager!!,
                    layoutType,
                    section.title,
                    section.layoutType,
                    section.contentType
                )

                val posterCardRowAdapter = ArrayObjectAdapter(sportHomePosterCardPresenter)
                // For a section without items, the presenter and adapter above are discarded and
                // no row id is used.
                if (movieList.isNullOrEmpty()) {
                    Timber.d("item list for this section is null ,continuing")
                    continue
                }

                val numberEventCompetition = movieList.size

                for (index in 0 until numberEventCompetition) {
                    val event = movieList[index]

                    // The banner uses the first item of the first section that has items, and it
                    // is typed by that section's contentType.
                    if (firstElement == null) {
                        firstElement = event
                        firstSlug = section.contentType
                        firstTitle = section.title
                    }
                    posterCardRowAdapter.add(event)

                    // isCompetitionEmpty turns false once any item comes from a section whose
                    // contentType is not exactly "competition". If only a competition section has
                    // items, it stays true and the empty layout shows.
                    if (section.contentType != "competition") {
                        isCompetitionEmpty = false
                    }
                }

                // A see-more row ends with its contentType String, stored in the row's adapter
                // after the item objects.
                if (section.canSeeMore == true) {
                    Timber.d("Handle on movie more : ${section.canSeeMore}")
                    section.contentType?.let {
                        posterCardRowAdapter.add(it)
                    }
                }

                // Rows whose contentType is exactly "competition" end with the "clear_competition"
                // marker string.
                if (section.contentType == "competition") {
                    Timber.d("sport competition filter clear competition")
                    posterCardRowAdapter.add("clear_competition")
                }

                val headerItem = HeaderItem(title)
                val listRow = ListRow(i, headerItem, posterCardRowAdapter)
                adapter.add(listRow)
                i += 1
            }

            // Each full load makes a fresh bridge adapter that rebinds the grid to the shared row
            // adapter.
            bridgeAdapter = ItemBridgeAdapter(adapter)
            mVerticalGridView.adapter = bridgeAdapter

            // The banner uses the first item and section found above, unless it was already filled
            // for this view.
            loadFirstItemBannerOnce(firstElement, firstSlug, firstTitle)
            mVerticalGridView.requestFocus()

            if (isCompetitionEmpty) {
                mCompetitionEmptyLinearLayout.visibility = VISIBLE
            } else {
                mCompetitionEmptyLinearLayout.visibility = GONE
            }

        }
    }

    internal fun onLoadFailed(errorModel: ErrorModel) {
        Timber.d("Get home feed failed, isOnLoadSportHome : $isOnLoadSportHome")
        
        // Unlike onLoadSuccess, this checks isAdded and the activity but not mContext.
        if(!isAdded) return

        if(activity?.isFinishing == true || activity?.isDestroyed == true) return

        mSkeleton.showOriginal()

        // Uses the server's error when present; otherwise builds one with code 0 from the
        // disconnect title and description strings.
        val error = errorModel.body?.error
                ?: ErrorData(
                    0,
                    getString(com.misazo.player.R.string.disconnect_description),
                    getString(com.misazo.player.R.string.disconnect_title),
                    null,
                    null,
                    null
                )

        // Before any competition toggle, a full-screen dialog is shown and added at most once by
        // its tag. commitAllowingStateLoss lets it commit even after state has been saved.
        if (isOnLoadFirst) {

            if (parentFragmentManager.findFragmentByTag("TVMessageDialogFullScreenFragment") == null) {
                val fullScreenDialog = TVMessageDialogFullScreenFragment(
                    error.title.toString(),
                    error.message.toString(),
                    "",
                    "",
                    true
                )
                parentFragmentManager.beginTransaction().add(fullScreenDialog, "TVMessageDialogFullScreenFragment")
                    .commitAllowingStateLoss()
            }

        } else {
            // After a toggle, each failure shows a new, smaller dialog carrying the error.
            TVMessageDialogFragment(null, true, error)
                .show(parentFragmentManager, "TVMessageDialogFragment")
        }

    }

    private fun loadSportHomeFeedSelect(slug: List<String>) {

        if (activity == null || mContext == null || !isAdded || requireActivity().isFinishing) return

        Timber.d("loading home feed Get select")

        // The onClick mode sends the result to onLoadSelectSuccess.
        observeViewModel("onClick")
        viewModel.loadSportHome(slug)
    }

    internal fun onLoadSelectSuccess(sportHomeResponse: SportsHomeResponse) {
        if (this.activity == null || mContext == null || !isAdded) return

        if(activity?.isFinishing == true || activity?.isDestroyed == true) return
        // Unlike onLoadSuccess, it leaves the grid's visibility and bridgeAdapter alone and
        // appends rows to the adapter already bound to the grid.
        mSkeleton.showOriginal()
        mSkeletonView.visibility = GONE


        val reArrangeResponse =
            HomeResponseFilter.reArrangeSportHomeSectionList(sportHomeResponse)

        Timber.d("Select Get home success reArrangeResponse : $reArrangeResponse")

        if (reArrangeResponse?.data.isNullOrEmpty()) {
            TVMessageDialogFullScreenFragment(
                "Section list is null or empty", "", "", ""
            ).show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
            return
        }

        reArrangeResponse?.data?.let { sectionList ->

            var isCompetitionEmpty = true
            // Row ids count from 0 for the rows added here.
            var i = 0L
            for (section in sectionList) {
                val layoutType = section.layoutType
                val movieList = section.items

                if (layoutType.equals("banner", true)) {
                    continue
                }

                // Competition layout sections are not rebuilt here; the only earlier row left in
                // the adapter is the first one kept by clearRowsExceptFirst.
                if (layoutType.equals("competition", true)) {
                    continue
                }

                val title = section.title.toString()
                val presenterWith = R.dimen.tv_sport_home_poster_card_width
                val presenterHeight = R.dimen.tv_sport_home_poster_card_height
                // contentType must be non-null for every non-banner, non-competition section here,
                // because !! throws otherwise.
                val sportHomePosterCardPresenter = SportHomePosterCardPresenter(
                    this@TVSportHomeFragment,
                    requireActivity(),
                    mContext!!,
                    this,
                    resources.getDimensionPixelSize(presenterWith),
                    resources.getDimensionPixelSize(presenterHeight),
                    mGlideBackgroundSportHomeManager!!,
                    layoutType,
                    section.title,
                    section.layoutType,
                    section.contentType!!
                )

                val posterCardRowAdapter = ArrayObjectAdapter(sportHomePosterCardPresenter)
                if (movieList.isNullOrEmpty()) {
                    Timber.d("item list for this section is null ,continuing")
                    continue
                }

                for (event in movieList)
                {
                    posterCardRowAdapter.add(event)
                    // Any added item counts, so the empty layout shows only when no section yields
                    // an item.
                    isCompetitionEmpty = false
                }

                if (section.canSeeMore == true) {
                    Timber.d("Handle on movie more : ${section.canSeeMore}")
                    posterCardRowAdapter.add(section.contentType)
                }

                val headerItem = HeaderItem(title)
                val listRow = ListRow(i, headerItem, posterCardRowAdapter)
                adapter.add(listRow)
                i += 1
            }

            if (isCompetitionEmpty) {
                mCompetitionEmptyLinearLayout.visibility = VISIBLE
            } else {
                mCompetitionEmptyLinearLayout.visibility = GONE
            }

        }
    }


    /**
     * Keeps row 0 and removes the rest, and does nothing with zero or one rows. For example, with
     * 4 rows removeItems(1, 3) leaves one.
     */
    private fun clearRowsExceptFirst() {
        if (adapter.size() > 1) {
            adapter.removeItems(1, adapter.size() - 1)
        }
    }

    /**
     * Removes every row; it also works on an empty adapter, where the count is 0.
     */
    private fun clearRowsExceptAll() {
        adapter.removeItems(0, adapter.size())
    }

    /**
     * Lets BrowseSupportFragment drive this fragment as its main content.
     */
    class SportHomeFragmentAdapterImpl(fragment: TVSportHomeFragment) :
        BrowseSupportFragment.MainFragmentAdapter<TVSportHomeFragment>(fragment) {
        init {
            // Turns off the browse fragment's scaling of this main fragment.
            setScalingEnabled(false)
        }

        /**
         * Forwards the state to the fragment, which only stores it.
         */
        override fun setEntranceTransitionState(state: Boolean) {
            fragment.setEntranceTransitionState(state)
        }

    }


    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    /**
     * Fills the banner views from the first item, choosing the layout by the section's
     * contentType.
     */
    private fun loadFirstItemBannerOnce(
        firstElement: SportsHomeItem?,
        sectionType: String?,
        sectionTitle: String?
    ) {
        // Returns before the flag is set, so a call made while detached does not stop a later call
        // from filling the banner.
        context ?: return
        Timber.d("loadFirstItemBannerOnce()")
        // Runs once per view. isLoadFirstItem is reset only in onDestroyView, not after clearing
        // competitions, so later loads on the same view do not refresh the banner.
        if (isLoadFirstItem) {
            Timber.d("already load first item , returning")
            return
        }
        isLoadFirstItem = true

        if (firstElement != null) {
            Timber.d("first item is NOT null , setting detail")
            //update banner with first item

            if (sectionType.equals("match", false)) {
                //show match information

                if (!firstElement.matchInfo?.competitionInfo?.logo.isNullOrEmpty()) {
                    Glide.with(requireActivity())
                        .load(firstElement.matchInfo?.competitionInfo?.logo)
                        .into(mCompetitionLogoImageView)
                    mCompetitionLogoImageView.visibility = VISIBLE
                } else {
                    mCompetitionLogoImageView.visibility = GONE
                }

                // A status that is neither "live" nor "upcoming" keeps the status and time views
                // at their earlier visibility.
                if (firstElement.matchStatus.equals("live", false)) {
                    mTimeTextView.visibility = GONE
                    mMatchStatusTextView.visibility = VISIBLE

                }
                if (firstElement.matchStatus.equals("upcoming", false)) {
                    mMatchStatusTextView.visibility = GONE
                    mTimeTextView.visibility = VISIBLE
                    // The formatted date has " - " replaced by a single space, so "A - B" becomes
                    // "A B"; with no match date, the text is set to null.
                    mTimeTextView.text =
                        firstElement.matchInfo?.matchDate?.let {
                            DateTimeUtils.convertToDisplayDateTime(
                                dateIn = it,
                                language = AppLanguage.getDeviceLanguage()
                            )
                        }?.replace(" - ", " ")
                }
                mCompetitionLinearLayout.visibility = VISIBLE
                mHomeTeamTextView.visibility = VISIBLE
                mAwayTeamTextView.visibility = VISIBLE
                mHighlightsTextView.visibility = GONE

                // The competition name comes from the item's own competitionInfo, while the logo
                // comes from matchInfo.competitionInfo.
                mCompetitionNameTextView.text = firstElement.competitionInfo?.name

                mHomeTeamTextView.text = firstElement.homeTeam?.name

                mAwayTeamTextView.text = firstElement.awayTeam?.name

                mMatchStatusTextView.text = firstElement.matchStatus


            }

            // The later assignments win, so the away team, match status and competition panel end
            // up hidden. The home team view gets the item title, highlights gets the section
            // title, and time gets the formatted date.
            if (sectionType.equals("vod", false)) {

                mAwayTeamTextView.visibility = VISIBLE
                mTimeTextView.visibility = VISIBLE
                mHighlightsTextView.visibility = VISIBLE

                mCompetitionLinearLayout.visibility = GONE
                mMatchStatusTextView.visibility = GONE
                mAwayTeamTextView.visibility = GONE

                mHighlightsTextView.text = sectionTitle

                mHomeTeamTextView.text = firstElement.title

                mTimeTextView.text =
                    firstElement.matchInfo?.matchDate?.let {
                        DateTimeUtils.convertToDisplayDateTime(
                            dateIn = it,
                            language = AppLanguage.getDeviceLanguage()
                        )
                    }?.replace(" - ", " ")

            }
        } else {
            Timber.d("First item is null,  setting blank")
        }

    }


    /**
     * Clearing isOnLoadSportHome keeps the current rows when this fragment resumes after the
     * detail page.
     */
    override fun onClick(id: Int) {
        isOnLoadSportHome = false
        navigateHelper.navigateToTVSportEPLMatchDetail(requireActivity(), id = id)
    }

    override fun onClickPlayer(id: Int, mode: String, track: List<Event2TrackDataModel>) {
        isOnLoadSportHome = false
        // track must not be empty, because first() throws otherwise. A null event name is logged
        // as "sport_home".
        val event2Track = track.first()
        event2Tracker.logSportHomeItemClicked(event2Track.event ?: "sport_home", event2Track.params)
        TVMonomaxPlayerActivity.startTVSportPlayerActivity(requireContext(), id, mode)
        activity?.overrideTransition(
            enterAnim = R.anim.fade_in,
            exitAnim = R.anim.fade_out
        )
    }

    /**
     * isOnLoadSportHome is left unchanged, so returning from the list reloads the feed whenever it
     * is still true.
     */
    override fun onClickMore(contentTypeMore: String) {
        Timber.d("Handle on click here Sport TV : $contentTypeMore")

        navigateHelper.navigateToTVSportEPLListVOD(requireActivity(), contentTypeMore)
    }

    override fun onClickSelectCompetition(sport: SportsHomeItem) {
        // isOnLoadFirst stays false from here on, so later failures use the smaller dialog.
        // isOnLoadSportHome is set so the next resume reloads.
        isOnLoadFirst = false
        isOnLoadSportHome = true

        val setForProfile = CommonConfig.selectedCompetitionsByProfile.getOrPut(
            CommonConfig.selectedSubProfileId.toString()
        ) { mutableSetOf() }
        val slugSport = sport.slug.toString()
        // Toggles the slug both in the saved per-profile set and in selectedList, then persists
        // the set.
        val containsCompetition = setForProfile.contains(slugSport)
        if (containsCompetition) {
            setForProfile.remove(slugSport)
            selectedList = selectedList.filterNot { it == slugSport }
        } else {
            setForProfile.add(slugSport)
            selectedList = selectedList.plus(sport.slug.toString())
        }
        CommonConfig.savePersistence()

        pendingLoadRunnable?.let {
            handler.removeCallbacks(it)
        }

        // Debounce reloads while competitions are toggled quickly
        pendingLoadRunnable = Runnable {
            // Keeps the first row, hides the empty layout and shows the skeleton before requesting
            // the filtered sections.
            clearRowsExceptFirst()
            mCompetitionEmptyLinearLayout.visibility = GONE
            skeletonUIForLoading()
            loadSportHomeFeedSelect(selectedList)
        }

        // Example: with three toggles 100 ms apart, each removes the previous runnable, so one
        // reload runs 300 ms after the last toggle, using the final selectedList.
        handler.postDelayed(pendingLoadRunnable!!, debounceDelay)

    }

    /**
     * Cancels any pending toggle reload, removes the profile's entry entirely and reloads the full
     * feed in loadHome mode, which rebuilds all rows and the bridge adapter.
     */
    override fun onClickClearCompetition() {
        mCompetitionEmptyLinearLayout.visibility = GONE
        pendingLoadRunnable?.let {
            handler.removeCallbacks(it)
        }
        pendingLoadRunnable = null

        CommonConfig.selectedCompetitionsByProfile.remove(
            CommonConfig.selectedSubProfileId.toString()
        )
        CommonConfig.savePersistence()
        selectedList = emptyList()
        clearRowsExceptAll()
        skeletonUIForLoading()
        loadSportHomeFeed()
    }


    /**
     * Shows one skeleton item over the grid with a 1500 ms shimmer. mSkeleton is replaced on every
     * call, and the result handlers hide it again with showOriginal.
     */
    private fun skeletonUIForLoading() {
        mSkeletonView.visibility = VISIBLE
        mSkeleton = mSkeletonView.applySkeleton(
            R.layout.item_skeleton_home_sport_card,
            1
        )
        mSkeleton.apply {
            // mContext must already be set, which requires onAttach to have run first.
            maskColor = ContextCompat.getColor(mContext!!, R.color.gray_242424)
            shimmerColor = ContextCompat.getColor(mContext!!, R.color.black_010101)
            shimmerDurationInMillis = 1500L
            shimmerAngle = 20
            showShimmer = true
        }
        mSkeleton.showSkeleton()
    }
}
