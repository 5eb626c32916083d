/*
 * Shows a single row of upcoming-match poster cards on a TV screen, leaving out the match whose id
 * came in the intent. onCreate binds the views, reads that id and sets up the grid's layout, and
 * each onResume fetches the list again through MonoMaxAPI. The success callback builds a new
 * adapter keyed to the first remaining match and fills it, while a failure opens the error screen.
 * Card clicks come back through the presenter delegate and open the match detail or the player,
 * finishing this activity first.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ItemBridgeAdapter

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.ErrorElement
import com.misazo.activity.tv.presenter.SportMatchNextPosterCardPresenter
import com.misazo.activity.tv.presenter.SportMatchNextPosterCardPresenterDelegate
import com.misazo.activity.util.ViewUtil
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.player.data.model.sport.matchlive.next.MatchLiveNextResponse
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.ui.base.BaseFragmentActivity
import com.misazo.ui.util.SystemUtils

import org.koin.android.ext.android.inject

import timber.log.Timber

class TVSportEPLMatchNextActivity : BaseFragmentActivity(), SportMatchNextPosterCardPresenterDelegate {

    private lateinit var mLoadingProgressBar: ProgressBar
    private lateinit var mHorizontalGridView: HorizontalGridView
    private lateinit var mLiveEndTextView: TextView
    private lateinit var mBackButton: Button
    /**
     * Stays 0 when the intent has no MATCH_ID_KEY extra, and the success filter then compares
     * every item id against 0.
     */
    private var mMatchID: Int = 0

    private var isLoading = false
    private var isLastPage = false
    /**
     * Id of the first card from the latest successful load, or -1 when that item has no id.
     */
    private var mMatchNextId:Int = 0

    companion object {
        const val MATCH_ID_KEY = "kMatchID"
    }

    private val event2Tracker: Event2Tracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tv_sport_epl_match_next)
        setupUI()
        setupData()
        setupVerticalGridView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the list is fetched again whenever the user
        // comes back to this screen.
        loadMatchesNext()
    }



    override fun onDestroy() {
        super.onDestroy()
        Timber.d("call api trailers count down timer onDestroy")
    }

    //MARK:Setup UI
    private fun setupUI() {

        val font = ResourcesCompat.getFont(this, R.font.notosans)

        mLoadingProgressBar = findViewById(R.id.tv_loading_progress_bar)
        mHorizontalGridView = findViewById(R.id.tv_vertical_grid_view)
        mLiveEndTextView = findViewById(R.id.tv_live_end_text_view)
        mBackButton = findViewById(R.id.tv_back_button)

        mBackButton.setOnClickListener {
            this.finish()
        }

        mLiveEndTextView.typeface = font
        mBackButton.typeface = font
        mBackButton.transformationMethod = null

        ViewUtil.setStrokeRadiusForView(mBackButton, this, 8f,
            R.color.clear, R.color.gray_6B6B6B, 3
        )
        ViewUtil.setFocusColorAndRediusAndStrokeForView(
            mBackButton, this,
            R.color.clear, R.color.orange_EB3606, 8f,
            R.color.gray_6B6B6B, R.color.white, 3, 1
        )
    }

    private fun setupData() {
        mMatchID = intent.getIntExtra(MATCH_ID_KEY, 0)
    }

    //MARK:Setup Data
    lateinit var currentRow:ArrayObjectAdapter
    lateinit var bridgeAdapter: ItemBridgeAdapter
    /**
     * The presenter gets its card width and height from dimension resources, plus the given match
     * id and the flag true.
     */
    private fun setupDataCardpresenter(matchid:Int){
        val posterCardPresenter = SportMatchNextPosterCardPresenter(
            this,
            this,
            this,
            resources.getDimensionPixelSize(R.dimen.tv_sport_home_poster_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_sport_home_poster_card_height),
            matchid, true
        )
        // A fresh adapter is created on each load, so a reload replaces the old cards instead of
        // appending to them.
        currentRow = ArrayObjectAdapter(posterCardPresenter)
        // ItemBridgeAdapter lets the leanback presenter supply the views that the
        // RecyclerView-based grid shows.
        bridgeAdapter = ItemBridgeAdapter(currentRow)
        mHorizontalGridView.adapter = bridgeAdapter
    }

    //MARK:Setup VerticalGridView
    private fun setupVerticalGridView() {
        // Aligning on both edges at a 50% offset keeps the focused card centred, except near
        // either end of the row.
        mHorizontalGridView.windowAlignment = HorizontalGridView.WINDOW_ALIGN_BOTH_EDGE
        mHorizontalGridView.windowAlignmentOffset = 0
        mHorizontalGridView.windowAlignmentOffsetPercent = 50f
        mHorizontalGridView.horizontalSpacing =  12
        mHorizontalGridView.clipChildren = false
        mHorizontalGridView.itemAlignmentOffsetPercent = 50f
        mHorizontalGridView.itemAlignmentOffset = 0
        mHorizontalGridView.setNumRows(1)
    }


    private fun loadMatchesNext() {
        showLoading()
        Timber.d("player live loadMatchesNext")
        isLoading = true
        MonoMaxAPI.getSportMatchesNext(
            this,
            mMatchID,
            ::onLoadMatchesNextSuccess,
            ::onLoadMatchesNextFailed
        )
    }

    private fun onLoadMatchesNextSuccess(
        matchLiveNextResponse: MatchLiveNextResponse?
    ) {

        // The API answers asynchronously and may return after the activity has begun finishing, so
        // UI work is skipped then.
        if (isFinishing) {
            return
        }

        hideLoading()
        ViewUtil.hideLoadingProgressViewForActivity(this)

        val data = matchLiveNextResponse?.data
        if (data == null) {
            // A null data list counts as an error and opens the error screen, but an empty list
            // falls through to the hide-grid branch below.
            gotoScreenError("", "Section list is null or empty")
            return
        }

       // Keeps items with a null id as well as any id that differs from the current match. With
       // mMatchID 10 and ids [10, 12, null], the result is [12, null].
       val matchLiveNextArray = data.filter { it.id == null || it.id != mMatchID }
        if(matchLiveNextArray.isEmpty()){
            // When nothing is left, the grid is hidden and no error screen is shown.
            mHorizontalGridView.visibility = View.GONE
            return
        }

        mHorizontalGridView.visibility = View.VISIBLE

        val matchID = matchLiveNextArray.first().id ?: -1
        mMatchNextId = matchID

        setupDataCardpresenter(matchID)

        // Shrink the grid to fit its cards when only a few are shown
        if(matchLiveNextArray.size <= 4){
        // The 225 dp card width and 12 dp gap are converted to pixels. For 3 cards at density 2.0,
        // the width is 450*3 + 24*2 = 1398 px. Five or more cards keep the width set in the
        // layout.
        val density = resources.displayMetrics.density

        val itemWidth = (225  * density).toInt() * matchLiveNextArray.size
        val itemHorizSpacing = (12  * density).toInt() * (matchLiveNextArray.size - 1)
        val gridTotalWidth = itemWidth + itemHorizSpacing

        val params = mHorizontalGridView.layoutParams
        params.width = gridTotalWidth

        // Assigning the layout params back makes the view request a new layout with the new width.
        mHorizontalGridView.layoutParams = params
         }

            matchLiveNextArray.forEach {
                currentRow.add(it)
            }

        isLoading = false

        // Only an explicit false marks the last page, so a null hasNextPage leaves both flags as
        // they were.
        if (matchLiveNextResponse?.hasNextPage == false) {
            isLastPage = true
            isLoading = true
        }
    }

    private fun onLoadMatchesNextFailed(code: Int, message: String, error: ErrorElement?) {
        // The spinner is hidden before the isFinishing check, so it goes away even when no error
        // screen follows.
        hideLoading()

        if (isFinishing) return

        Timber.d("palyer live load Failed : $code , message :$message")

        if (error != null)
            // With HTTP code 500 and error code E1, the message reads "(500) E1 : " followed by
            // the error's message.
            gotoScreenError(error.title, "($code) ${error.code} : ${error.message}")
        else
            gotoScreenError("", "($code) $message")
    }

    private fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.animate()
    }

    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.visibility = View.GONE
    }

    private fun gotoScreenError(title: String, message: String) {
        val intent = Intent(this, TVScreenErrorActivity::class.java)
        intent.apply {
            putExtra("kTitle", title)
            putExtra("kMessage", message)
            putExtra("kActivity", "sidemenu.TVMainTabsActivity")
            putExtra("kButton", "")
            putExtra("kIsShowImage", true)
            // NEW_TASK with CLEAR_TASK empties the task, so pressing Back on the error screen
            // cannot return here.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }

        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    override fun onClick(id: Int) {
        // Finishing first keeps this screen off the back stack, so Back from the detail screen
        // skips it.
        finish()
        val intent = Intent(this, TVSportEPLMatchDetailActivity::class.java)
        intent.putExtra(TVSportEPLMatchDetailActivity.kMatchID, id)
        startActivity(intent)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }

    override fun onClickPlayer(id: Int, mode: String) {
        // The watch event is logged before the player opens, using the same match id.
        event2Tracker.logLiveSportWatched(id)
        gotoTVSportPlayer(id,mode)
    }

    private fun gotoTVSportPlayer(matchid:Int, details:String) {
        // As with onClick, this screen is finished before the player starts so it is not returned
        // to.
        finish()
        TVMonomaxPlayerActivity.startTVSportPlayerActivity(this,matchid, details)
        SystemUtils.overrideTransition(this, R.anim.fade_in, R.anim.fade_out)
    }


}
