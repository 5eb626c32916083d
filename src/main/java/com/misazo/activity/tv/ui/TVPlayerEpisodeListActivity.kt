/*
 * Shows a leanback row of episode posters for one product and closes itself on up, down or back.
 * onCreate reads the intent extras and seeds the episode list from ProductElementCache. When the
 * shared shouldRefresh flag is true, onResume fetches product detail, whose success replaces the
 * episode list and then requests streams. Stream success copies each matching StreamData onto its
 * episode by id, serializes the list with Gson for the presenter, and builds the row. onResume
 * also shows purchase-success overlays for flags set by other activities, hiding each after 6000
 * ms.
 */
package com.misazo.activity.tv.ui

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.api.model.StreamData
import com.misazo.activity.api.model.StreamMeta
import com.misazo.activity.tv.presenter.CustomRowPresenter
import com.misazo.activity.tv.presenter.EpisodePosterPresenter
import com.misazo.activity.tv.presenter.EpisodePosterPresenterDelegate
import com.misazo.activity.util.ProductElementCache
import com.misazo.data.network.model.ErrorData
import com.misazo.ui.base.BaseFragmentActivity
import com.google.gson.Gson
import timber.log.Timber

class TVPlayerEpisodeListActivity : BaseFragmentActivity() {

    /**
     * Assigned in setupUI during onCreate; it must exist before any stream callback calls
     * renderEpisodeList.
     */
    lateinit var mVerticalGridView: VerticalGridView
    private var mProductId: Int = 0
    private var mActivePackage: Boolean = false
    private var mPackageTier: String? = null
    private var mMovieElementJson: String? = null
    /**
     * Replaced by each product detail response, then mutated in place by injectSeriesStream, which
     * attaches stream data to each episode.
     */
    private var mEpisodeList: List<EpisodeElement>? = null
    /**
     * Gson JSON of mEpisodeList, handed to the poster presenter; it stays null until the first
     * successful stream load.
     */
    private var mEpisodeListString: String? = null
    /**
     * Created lazily on the first render and reused by every later render.
     */
    private var mEpisodePresenterDelegate: EpisodePosterPresenterDelegate? = null

    companion object {
        /**
         * One-shot selection shared by all instances: the next render uses it in place of the
         * computed index, then clears it.
         */
        var overrideSelectedIndex: Int? = null
        /**
         * Checked only in onResume; when false, resuming skips the network reload.
         */
        var shouldRefresh: Boolean = true
        var kProductId = "kProductId"
        var kActivePackage = "kActivePackage"
        var kPackageTier = "kPackageTier"
        var kMovieElementJson = "kMovieElementJson"
        const val REQUEST_CODE = 90000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_player_episode_list)

        setupUI()
        setupData()
    }

    override fun onResume() {
        super.onResume()

        Timber.d("on resume , load stream")
        if (shouldRefresh) {
            getProductDetail()
        }

        showBuyEpisodeSuccessIfNeeded()
        showBuyFastTrackUnlimitedSuccessIfNeeded()
    }

    private fun setupUI() {
        Timber.d("TVPlayerEpisodeListActivity Setting up ui()")
        mVerticalGridView =
            findViewById<View>(R.id.tv_sub_list_vertical_grid_view) as VerticalGridView
        mVerticalGridView.setClipChildren(false)
    }

    private fun setupData() {
        Timber.d("Setup data")
        mProductId = intent.getIntExtra(kProductId, 0)
        mActivePackage = intent.getBooleanExtra(kActivePackage, false)
        mPackageTier = intent.getStringExtra(kPackageTier)
        // The JSON extra is read with TVPackageActivity's key constant, not this class's
        // kMovieElementJson, so the sender must use that key.
        mMovieElementJson = intent.getStringExtra(TVPackageActivity.kMovieElementJson)

        val productElement = ProductElementCache.productElement
        // The row is drawn only after a stream load, which follows product detail, so this cached
        // list is replaced before it is ever shown.
        mEpisodeList = if (productElement == null) null else productElement.episodes
    }

    private fun renderEpisodeList() {
        // Null and empty lists both end here with a toast and no row.
        if (mEpisodeList == null || mEpisodeList != null && mEpisodeList!!.size == 0) {
            Timber.d("episode list is null or empty")
            runOnUiThread { Toast.makeText(this@TVPlayerEpisodeListActivity, "Episode list is empty", Toast.LENGTH_SHORT).show() }
            return
        }

        // Preselect the most recently watched episode
        var selectedIndex = 0
        // Timestamps are compared as strings. With updated_at values null, "B" and "A", index 1
        // wins: "B" beats the empty start and "A" is not greater. Ties keep the earlier episode,
        // and with no progress at all index 0 stays selected.
        var maxUpdatedAt: String? = null
        var i = 0
        for (episodeElement in mEpisodeList!!) {
            if (episodeElement.progress?.updated_at != null
                    && (maxUpdatedAt == null || episodeElement.progress!!.updated_at!!.compareTo(maxUpdatedAt) > 0)) {
                maxUpdatedAt = episodeElement.progress!!.updated_at
                selectedIndex = i
            }
            i++
        }

        // An explicit override wins over the most-recent-progress choice and is used only once.
        overrideSelectedIndex?.let {
            selectedIndex = it
            overrideSelectedIndex = null
        }

        // The chosen index is passed to the row presenter, which draws the single row below.
        val rowsAdapter = ArrayObjectAdapter(CustomRowPresenter(selectedIndex))

        if (mEpisodePresenterDelegate == null) {
            mEpisodePresenterDelegate = object : EpisodePosterPresenterDelegate {
                override fun onFastTrackDialog(fastTrackText: String) {
                    val builder = AlertDialog.Builder(this@TVPlayerEpisodeListActivity)
                    builder.setTitle(getString(R.string.coming_soon))
                            .setMessage(fastTrackText)
                            .setPositiveButton(getString(R.string.OK)) { dialog, whichButton -> dialog.cancel() }
                    builder.show()
                }
            }
        }

        // Receives the JSON built in onLoadStreamSuccess, so the presenter sees the streams
        // attached just before this render.
        val episodePosterPresenter = EpisodePosterPresenter(this,
                this,
                mEpisodePresenterDelegate,
                mProductId,
                mEpisodeListString,
                mActivePackage,
                mPackageTier,
                mMovieElementJson,
                resources.getDimensionPixelSize(R.dimen.tv_episode_poster_card_width),
                resources.getDimensionPixelSize(R.dimen.tv_episode_poster_card_height))

        val listRowAdapter = ArrayObjectAdapter(episodePosterPresenter)

        // All episodes go into one ListRow, so the grid holds exactly one row.
        for (e in mEpisodeList!!) {
            listRowAdapter.add(e)
        }

        rowsAdapter.add(ListRow(listRowAdapter))

        val bridgeAdapter = ItemBridgeAdapter(rowsAdapter)
        // Each render installs a fresh adapter, which rebuilds the row with current data and
        // selection.
        mVerticalGridView.adapter = bridgeAdapter

    }

    /**
     * Up, down and back each finish the activity, but the event is still passed to super, so the
     * return value comes from the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                finish()
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                finish()
            }
            KeyEvent.KEYCODE_BACK -> {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun loadStream() {
        Timber.d("Loading stream for product id : $mProductId")
        // Callbacks are bound method references, so results land in onLoadStreamSuccess or
        // onLoadStreamFailed on this instance.
        MonoMaxAPI.getProductStreams(this@TVPlayerEpisodeListActivity, mProductId, this::onLoadStreamSuccess, this::onLoadStreamFailed)
    }

    internal fun onLoadStreamSuccess(streamMeta: StreamMeta?) {
        // A null meta or one with no episodes counts as failure and is reported as code 0.
        if (streamMeta != null && streamMeta.episodes?.isNotEmpty() == true) {

            injectSeriesStream(streamMeta)

            // Serialized after injection so the JSON carries each episode's streams.
            mEpisodeListString = Gson().toJson(mEpisodeList)

            renderEpisodeList()

            Timber.d("Stream meta : $streamMeta")
        } else {
            showError(0)
        }
    }

    internal fun onLoadStreamFailed(code: Int, message: String, errorData: ErrorData?) {
        showError(code)
    }

    private fun showError(code: Int) {
        val error = this.getString(R.string.general_load_failed) + ", code : " + code
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

    private fun getProductDetail() {
        Timber.d("Getting product detail")
        MonoMaxAPI.getProductDetail(this, mProductId, this::onProductDetailSuccess, this::onProductDetailFailed)
    }

    internal fun onProductDetailFailed(message: String) {
        // Skips the toast once the activity is finishing or destroyed, when the callback arrives
        // too late.
        if (!isFinishing && !isDestroyed) {
            Timber.d("on Product detail Failed")
            Toast.makeText(this@TVPlayerEpisodeListActivity, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun onProductDetailSuccess(productElement: ProductElement?, relatedList: List<ProductElement>?) {
        Timber.d("On product detail success")

        // The toast warns of an empty result, but the flow continues: the list is still assigned
        // and streams still load, and renderEpisodeList later stops on the empty list.
        if (productElement?.episodes.isNullOrEmpty()) {
            Toast.makeText(this@TVPlayerEpisodeListActivity, R.string.general_load_failed, Toast.LENGTH_SHORT).show()
        }

        mEpisodeList = productElement?.episodes
        loadStream()
    }

    private fun injectSeriesStream(streamMeta: StreamMeta) {
        // Without episodes there is nothing to attach streams to, so the meta is ignored.
        if (mEpisodeList == null) {
            Timber.d("episode list is null , aborting")
            return
        }
        for (ep in mEpisodeList!!) {
            val id = ep.id
            // Episodes without an id are left untouched; episodes with no matching stream also
            // keep whatever streams they had.
            if (id == null) {
                Timber.d("Invalid episode id , skipping")
                continue
            }
            val streamData = getEpisodeStreamsForStreamId(id, streamMeta)
            if (streamData != null) {
                Timber.d("found stream data for episode id : $id")
                ep.streams = streamData
            }
        }
    }

    /**
     * Linear scan of the stream episodes; the first entry whose id equals episodeId supplies the
     * result, and null means no match or no data.
     */
    private fun getEpisodeStreamsForStreamId(episodeId: Int, streamMeta: StreamMeta?): StreamData? {
        if (streamMeta == null || streamMeta.episodes == null) {
            Timber.d("stream meta is null , stream meta episodes is null")
            return null
        }
        for (s in streamMeta.episodes!!) {
            if (episodeId == s.id) {
                return s.streams
            }
        }
        Timber.d("stream not found for episode id : $episodeId")
        return null
    }

    private fun showBuyEpisodeSuccessIfNeeded() {
        // The flag is cleared before the overlay is shown, so each purchase shows the message on
        // one resume only.
        if (TVFastTrackBuySingleEpisodeActivity.shouldShowBuyEpisodeSuccess) {
            TVFastTrackBuySingleEpisodeActivity.shouldShowBuyEpisodeSuccess = false
            val text = getString(R.string.tv_fast_track_unlocked_episode, TVFastTrackBuySingleEpisodeActivity.episodeSuccessNumber.toString())
            val rootLayout = findViewById<LinearLayout>(R.id.tv_fast_track_buy_success_overlay_layout)
            val textView = rootLayout.findViewById<TextView>(R.id.tv_fast_track_buy_success_overlay_text_view)
            textView.text = text
            rootLayout.visibility = View.VISIBLE

            // A Handler built with no argument posts to the main thread's looper here; after 6000
            // ms the overlay is hidden again.
            Handler().postDelayed({ rootLayout.visibility = View.GONE }, 6000)
        }
    }

    private fun showBuyFastTrackUnlimitedSuccessIfNeeded() {
        // Same one-shot pattern as the single-episode overlay, but with a fixed layout and no text
        // to fill in.
        if (TVFastTrackBuyUnlimitedActivity.shouldShowBuyUnlimitedSuccessBadge) {
            TVFastTrackBuyUnlimitedActivity.shouldShowBuyUnlimitedSuccessBadge = false

            val rootLayout = findViewById<LinearLayout>(R.id.tv_fast_track_unlimited_buy_success_overlay_layout)

            rootLayout.visibility = View.VISIBLE
            Handler().postDelayed({ rootLayout.visibility = View.GONE }, 6000)
        }
    }
}
