/*
 * Shows an Android TV screen that lists sport video items in a three-column grid, loaded one page
 * at a time, with a horizontal row of competition filter cards above it. onCreate finds the views,
 * builds both Leanback adapters, reads the current sub-profile's selected competitions from
 * CommonConfig, shows a shimmer skeleton and requests page 1. Scrolling near the end of the grid
 * requests the next page. The shared flags currentPage, isLastPage and isLoading decide whether
 * another page may be fetched. requestGeneration lets a reset to page 1 drop replies from requests
 * started earlier, and competition clicks reload the list after a short debounce.
 */
package com.misazo.activity.tv.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ErrorElement
import com.misazo.activity.tv.presenter.SportCompetitionPosterCardPresenter
import com.misazo.activity.tv.presenter.SportCompetitionPosterCardPresenterDelegate
import com.misazo.activity.tv.presenter.SportVODListPosterCardPresenter
import com.misazo.activity.tv.presenter.SportVODListPosterCardPresenterDelegate
import com.misazo.data.config.CommonConfig
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.sport.data.model.vod.CompetitionResponse
import com.misazo.sport.data.model.vod.SportVODListResponse
import com.misazo.sport.data.model.vod.VODData
import com.misazo.ui.base.BaseActivity
import com.misazo.ui.util.SystemUtils
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment
import com.faltenreich.skeletonlayout.Skeleton
import com.faltenreich.skeletonlayout.applySkeleton
import org.koin.android.ext.android.inject
import timber.log.Timber

class TVSportEPLListVODActivity : BaseActivity(),
    SportVODListPosterCardPresenterDelegate, SportCompetitionPosterCardPresenterDelegate {

    private val event2Tracker: Event2Tracker by inject()
    private lateinit var mTitleTextView: TextView
    private lateinit var mVerticalGridView: VerticalGridView
    private lateinit var mCompetitionHorizontalGridView: HorizontalGridView
    private lateinit var mCompetitionEmptyLinearLayout: LinearLayout
    private lateinit var mSkeletonVerticalGridView: VerticalGridView
    /**
     * Set from the intent extra in setupData, then passed to the API call and the card presenter;
     * "full_match" selects the full-match title and any other value the highlight title.
     */
    private var mContentTypeMore: String = ""
    lateinit var currentRow: ArrayObjectAdapter
    lateinit var bridgeAdapter: ItemBridgeAdapter
    private lateinit var competitionCurrentRow: ArrayObjectAdapter
    private lateinit var competitionBridgeAdapter: ItemBridgeAdapter
    private lateinit var mSkeleton: Skeleton
    /**
     * A list copy of the profile's selected competition set, taken in onCreate and again on each
     * competition click, so later changes to the shared set do not show through until it is read
     * again.
     */
    private lateinit var selectedList: List<String>

    private var currentPage = 1
    private var isLastPage = false
    /**
     * Besides marking a request in flight, this is also set to true once the last page arrives, so
     * the scroll listener's guard stays closed until a reset.
     */
    private var isLoading = false
    /**
     * Lets the competition row be filled only from the first successful page 1 reply, until
     * onClickClearCompetition sets it back to true.
     */
    private var isLoadCompetition = true
    /**
     * Raised on every page 1 request; each API callback compares the value it captured with this
     * field and drops its reply if they differ.
     */
    private var requestGeneration = 0

    /**
     * The debounced reload from the last competition click; kept so a newer click, a clear, or
     * onDestroy can cancel it before it runs.
     */
    private var pendingLoadRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private val debounceDelay = 300L

    companion object {
        /**
         * Intent extra key whose string value becomes mContentTypeMore.
         */
        const val kContentTypeMore: String = "kContentTypeMore"
    }

    /**
     * Order matters: setupUI must find the views before setupData attaches adapters to them, and
     * setupData must create currentRow before it is cleared below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_sport_epl_list)
        setupUI()
        setupData()
        setupVerticalGridView()

        // Always compute the current list of selected competitions.
        selectedList = CommonConfig.selectedCompetitionsByProfile
            .getOrPut(CommonConfig.selectedSubProfileId.toString()) { mutableSetOf() }
            .toList()
        Timber.d("sportHomeNew vod list selectedList : $selectedList ")
        currentPage = 1
        isLastPage = false
        isLoading = false
        currentRow.clear()
        mSkeletonVerticalGridView.visibility = View.VISIBLE
        // The first skeleton shows one item from the competition card layout; the resets after a
        // competition click or a clear use the vod card layout instead.
        mSkeleton = mSkeletonVerticalGridView.applySkeleton(R.layout.item_skeleton_vod_sport_competition_card, 1)
            .apply {
                maskColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.gray_242424)
                shimmerColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.black_010101)
                shimmerDurationInMillis = 1500L
                shimmerAngle = 20
                showShimmer = true
            }
        mSkeleton.showSkeleton()
        // Because this is page 1, it also raises requestGeneration.
        loadSportListFeed(currentPage, selectedList)
    }

    override fun onDestroy() {
        // Cancels a debounced reload that has not run yet so it does not start a request after the
        // activity is gone.
        pendingLoadRunnable?.let { handler.removeCallbacks(it) }
        super.onDestroy()
    }

    private fun setupUI() {
        mVerticalGridView = findViewById(R.id.tv_sport_list_vertical_grid_view)
        mSkeletonVerticalGridView = findViewById(R.id.tv_sport_skeleton_vertical_grid_view)
        mCompetitionHorizontalGridView =
            findViewById(R.id.tv_sport_competition_horizontal_grid_view)
        mTitleTextView = findViewById(R.id.tv_sport_list_title_text_view)
        mCompetitionEmptyLinearLayout = findViewById(R.id.cell_tv_competition_empty_linear_layout)
        mCompetitionEmptyLinearLayout.visibility = View.GONE

        mVerticalGridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val adapter = recyclerView.adapter ?: return
                val totalItemCount = adapter.itemCount
                // Takes the adapter position of the last attached child, which is the lowest item
                // currently laid out.
                val lastVisibleItem = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.childCount - 1))
                if (!isLoading && !isLastPage) {
                    // A fetch starts once the last laid-out item is within three positions of the
                    // end; with 30 items, position 27 gives 27 >= 27 and requests the next page.
                    if (lastVisibleItem >= totalItemCount - 3) {
                        // The page number goes up before the request; handleListFeedFailed lowers
                        // it again so the next scroll retries the same page.
                        currentPage++
                        loadSportListFeed(currentPage, selectedList)
                    }
                }
            }
        })
    }

    /**
     * Pressing D-pad up on any card in the top row moves focus to the first competition card and
     * consumes the key; every other key falls through to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val focusedView = mVerticalGridView.findFocus()
                if (focusedView != null) {
                    val position = mVerticalGridView.getChildAdapterPosition(focusedView)
                    // Positions 0 to 2 are the top row because setupVerticalGridView sets three
                    // columns.
                    if (position in 0..2) {
                        if (mVerticalGridView.hasFocus() &&
                            mCompetitionHorizontalGridView.visibility == View.VISIBLE &&
                            mCompetitionHorizontalGridView.childCount != 0
                        ) {
                            mCompetitionHorizontalGridView.requestFocus()
                            mCompetitionHorizontalGridView.getChildAt(0)?.requestFocus()
                            return true
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun setupData() {
        Timber.d("setup data")
        // getStringExtra returns null when the extra is absent, and toString turns that into the
        // text "null", which then selects the highlight title.
        mContentTypeMore = intent.getStringExtra(kContentTypeMore).toString()
        mTitleTextView.text =
            if (mContentTypeMore == "full_match") getString(R.string.full_match)
            else getString(R.string.highlight_match)

        val activity = this@TVSportEPLListVODActivity
        val delegate = this@TVSportEPLListVODActivity
        val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_sport_home_poster_card_width)
        val cardHeight = resources.getDimensionPixelSize(R.dimen.tv_sport_home_poster_card_height)
        // The activity is passed as the first two arguments and again as the delegate, so card
        // clicks come back to onClickPlayer.
        val presenterAdapter = SportVODListPosterCardPresenter(activity, activity, delegate, cardWidth, cardHeight, mContentTypeMore)
        currentRow = ArrayObjectAdapter(presenterAdapter)
        bridgeAdapter = ItemBridgeAdapter(currentRow)
        mVerticalGridView.setAdapter(bridgeAdapter)

        val competitionDelegate = this@TVSportEPLListVODActivity
        val competitionCellWidth = resources.getDimensionPixelSize(R.dimen.tv_sport_vod_competition_poster_card_width)
        val competitionCellHeight = resources.getDimensionPixelSize(R.dimen.tv_sport_vod_competition_poster_card_height)
        // Competition cards call back into onClickSelectCompetition and onClickClearCompetition on
        // this activity.
        val competitionPresenter = SportCompetitionPosterCardPresenter(activity, activity,
            competitionDelegate, competitionCellWidth, competitionCellHeight, "competition")
        competitionCurrentRow = ArrayObjectAdapter(competitionPresenter)
        competitionBridgeAdapter = ItemBridgeAdapter(competitionCurrentRow)
        mCompetitionHorizontalGridView.setAdapter(competitionBridgeAdapter)
    }

    private fun setupVerticalGridView() {
        // Both grids keep the focused item aligned at a 40 percent offset of the grid rather than
        // at its edge.
        mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE)
        mVerticalGridView.setWindowAlignmentOffset(0)
        mVerticalGridView.setWindowAlignmentOffsetPercent(40f)
        Timber.d("default spacing : ${mVerticalGridView.verticalSpacing}")
        mVerticalGridView.setVerticalSpacing(20)
        mVerticalGridView.setHorizontalSpacing(10)
        mVerticalGridView.setClipChildren(false)
        // Three columns; dispatchKeyEvent's 0..2 top-row check depends on this count.
        mVerticalGridView.setNumColumns(3)

        mCompetitionHorizontalGridView.setWindowAlignment(HorizontalGridView.WINDOW_ALIGN_LOW_EDGE)
        mCompetitionHorizontalGridView.setWindowAlignmentOffset(0)
        mCompetitionHorizontalGridView.setWindowAlignmentOffsetPercent(40f)
        // The row scrolls one item at a time as focus moves along it.
        mCompetitionHorizontalGridView.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ITEM)
        Timber.d("default spacing : ${mCompetitionHorizontalGridView.verticalSpacing}")
        mCompetitionHorizontalGridView.setVerticalSpacing(20)
        mCompetitionHorizontalGridView.setHorizontalSpacing(10)
        mCompetitionHorizontalGridView.setClipChildren(false)
    }

    /**
     * Marking isLoading first stops the scroll listener from starting a second request for the
     * same page. Pages after 1 reuse the current generation, so when a reset starts page 1 with
     * generation 2, a page 2 reply still carrying generation 1 is ignored.
     */
    private fun loadSportListFeed(page: Int, ids: List<String>) {
        isLoading = true
        if (page == 1) requestGeneration++
        val generation = requestGeneration
        MonoMaxAPI.getSportListFeed(this, mContentTypeMore, ids, page,
            { response -> if (generation == requestGeneration) handleListFeedSuccess(response) },
            { code, failure, errorElement -> if (generation == requestGeneration) handleListFeedFailed(code, failure, errorElement) })
    }

    /**
     * Hides the skeleton, fills the competition row on the first eligible page, adds the page's
     * items and then updates the paging flags.
     */
    private fun handleListFeedSuccess(response: SportVODListResponse) {
        if (this.isFinishing) return
        Timber.d("player loading home feed Get feed success  $response")
        mSkeletonVerticalGridView.visibility = View.GONE
        mSkeleton.showOriginal()

        // An empty or missing list shows the empty layout when no items are on screen, and returns
        // before isLoading is cleared.
        // Paging by scroll then stays blocked until the next reset.
        if (response.vodDataList.isNullOrEmpty()) {
            if (currentRow.size() == 0) mCompetitionEmptyLinearLayout.visibility = View.VISIBLE
            return
        }
        mCompetitionEmptyLinearLayout.visibility = View.GONE
        // Competitions are added only on page 1 while isLoadCompetition is true, so later pages
        // and reloads after a competition click leave the row unchanged.
        if (currentPage == 1 && isLoadCompetition && !response.competitions.isNullOrEmpty()) {
            mCompetitionHorizontalGridView.visibility = View.VISIBLE
            response.competitions!!.forEach { competitionCurrentRow.add(it) }
            // This string marker is added as the last item of the competition row, after the
            // competitions themselves.
            competitionCurrentRow.add("clear_competition")
            // Posting waits until the row has laid out its new children, so the focus request has
            // something to land on.
            mCompetitionHorizontalGridView.post { mCompetitionHorizontalGridView.requestFocus() }
            isLoadCompetition = false
        }
        for (item: VODData in response.vodDataList!!) {
            currentRow.add(item)
        }
        mVerticalGridView.visibility = View.VISIBLE
        isLoading = false
        // Only an explicit false ends paging; a null hasNextPage leaves isLastPage false so
        // scrolling can still request more.
        if (response.hasNextPage == false) {
            isLastPage = true
            isLoading = true
        }
    }

    /**
     * Resets the loading state and page number, hides the skeleton and shows a full-screen error
     * dialog. The check for a finishing or destroyed activity keeps the dialog from being shown on
     * a fragment manager that is going away.
     */
    private fun handleListFeedFailed(code: Int, failure: String, errorElement: ErrorElement?) {
        Timber.d("Get home feed failed code : $code , message : $failure")
        if (this.isFinishing || this.isDestroyed) return
        isLoading = false
        // Page 1 is never lowered, so a failed first load keeps currentPage at 1.
        if (currentPage > 1) currentPage--
        mSkeletonVerticalGridView.visibility = View.GONE
        mSkeleton.showOriginal()
        var errorTitle = ""
        var errorMsg = ""
        // An error element from the server has priority, then code 0 shows the disconnect text;
        // otherwise code 500 with failure text x gives the message "(500) x".
        when {
            errorElement != null -> {
                errorTitle = errorElement.title
                errorMsg = "(${code}) ${errorElement.code} : ${errorElement.message}"
            }
            code == 0 -> {
                errorTitle = getString(R.string.disconnect_title)
                errorMsg = getString(R.string.disconnect_description)
            }
            else -> {
                errorTitle = getString(R.string.general_error_message)
                errorMsg = "($code) $failure"
            }
        }
        TVMessageDialogFullScreenFragment(errorTitle, errorMsg, "", "", true)
            .show(supportFragmentManager, "TVMessageDialogFullScreenFragment")
    }

    // ========================================
    // Callback Holder
    // ========================================

    /*
    * SportVODListPosterCardPresenterDelegate
    * */
    override fun onClickPlayer(id: Int, mode: String) {
        // Logs the screen-view event before opening the player for the clicked item's id and mode,
        // then applies a fade transition.
        event2Tracker.logScreenViewed("sport_vod_see_more")
        TVMonomaxPlayerActivity.startTVSportPlayerActivity(this, id, mode)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out, false)
    }

    /*
    * SportCompetitionPosterCardPresenterDelegate
    * */
    override fun onClickSelectCompetition(competition: CompetitionResponse) {
        // Reads the selected competitions again so the debounced reload uses the set as it stands
        // after this click.
        mCompetitionEmptyLinearLayout.visibility = View.GONE
        selectedList = CommonConfig.selectedCompetitionsByProfile
            .getOrPut(CommonConfig.selectedSubProfileId.toString()) { mutableSetOf() }
            .toList()

        // Each click within 300 ms cancels the previous pending reload, so a burst of clicks
        // results in one request that uses the last selection.
        pendingLoadRunnable?.let { handler.removeCallbacks(it) }
        pendingLoadRunnable = Runnable {
            // The runnable resets paging and hides the grid behind a new skeleton before
            // requesting page 1; the competition row and isLoadCompetition are left as they are.
            currentPage = 1
            isLastPage = false
            isLoading = false
            mVerticalGridView.visibility = View.GONE
            mSkeletonVerticalGridView.visibility = View.VISIBLE
            currentRow.clear()
            currentRow.removeItems(0, currentRow.size())
            bridgeAdapter.notifyDataSetChanged()
            mSkeleton = mSkeletonVerticalGridView.applySkeleton(R.layout.item_skeleton_vod_sport_card, 1)
                .apply {
                    maskColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.gray_242424)
                    shimmerColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.black_010101)
                    shimmerDurationInMillis = 1500L
                    shimmerAngle = 20
                    showShimmer = true
                }
            mSkeleton.showSkeleton()
            loadSportListFeed(currentPage, selectedList)
        }
        handler.postDelayed(pendingLoadRunnable!!,
            debounceDelay
        )
    }

    /**
     * Cancels any pending debounced reload first so it cannot run after the reset and load a stale
     * selection. It then deletes this sub-profile's saved competitions and persists the change.
     * Both rows are cleared, and isLoadCompetition is set so the next page 1 reply fills the
     * competition row again. The request uses an empty id list.
     */
    override fun onClickClearCompetition() {
        mCompetitionEmptyLinearLayout.visibility = View.GONE
        pendingLoadRunnable?.let { handler.removeCallbacks(it) }
        CommonConfig.selectedCompetitionsByProfile.remove(CommonConfig.selectedSubProfileId.toString())
        CommonConfig.savePersistence()

        currentPage = 1
        isLastPage = false
        isLoading = false
        currentRow.clear()
        competitionCurrentRow.clear()
        isLoadCompetition = true
        selectedList = listOf()

        mSkeletonVerticalGridView.visibility = View.VISIBLE
        mVerticalGridView.visibility = View.GONE
        mSkeleton = mSkeletonVerticalGridView.applySkeleton(R.layout.item_skeleton_vod_sport_card, 1)
            .apply {
                maskColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.gray_242424)
                shimmerColor = ContextCompat.getColor(this@TVSportEPLListVODActivity, R.color.black_010101)
                shimmerDurationInMillis = 1500L
                shimmerAngle = 20
                showShimmer = true
            }
        mSkeleton.showSkeleton()
        loadSportListFeed(currentPage, selectedList)
    }
}
