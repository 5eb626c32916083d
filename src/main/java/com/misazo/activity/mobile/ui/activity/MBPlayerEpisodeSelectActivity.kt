/*
 * Lets the player pick another episode of the same product and returns the choice as the activity
 * result. The caller passes the product ID and the episode now playing, and onResume fetches the
 * product detail through MonoMaxAPI every time the screen comes back. The success callback finds
 * the index of the current episode, puts the episode list into a horizontal adapter with this
 * activity as its delegate, and scrolls that episode into view. When the adapter reports a tap
 * through onEpisodeSelect, the activity closes, returning a result only for a different episode
 * that is available.
 */
package com.misazo.activity.mobile.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapter
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapterDelegate
import com.misazo.activity.mobile.ui.adapter.MBEpisodeListAdapterMode
import com.misazo.activity.util.ItemOffsetDecoration
import com.misazo.activity.util.Utils
import com.misazo.activity.util.ViewUtil
import timber.log.Timber

class MBPlayerEpisodeSelectActivity : AppCompatActivity(),
    MBEpisodeListAdapterDelegate {
    private lateinit var mBackButton: ImageButton
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mProgressView: LinearLayout

    /**
     * Both IDs fall back to 0 when the extra is missing; mCurrentEpisodeIndex stays 0 until a load
     * finds the current episode.
     */
    private var mProductID: Int = 0
    private var mCurrentEpisodeID: Int = 0
    private var mCurrentEpisodeIndex: Int = 0

    companion object {
        val TAG = "MBPlayerEpisodeSelectActivity"

        /**
         * The first two keys are read from the starting intent; kSelectedEpisodeID and
         * kPlaybackPosition are written into the result intent.
         */
        val kCurrentEpisodeID = "kCurrentEpisodeID"
        val kProductID = "kProductID"

        val kSelectedEpisodeID = "kSelectedEpisodeID"
        val kPlaybackPosition = "kPlaybackPosition"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mb_player_episode_select)
        initData()
        initView()
    }

    private fun initData() {
        mCurrentEpisodeID = intent.getIntExtra(kCurrentEpisodeID, 0)
        mProductID = intent.getIntExtra(kProductID, 0)
    }

    private fun initView() {
        mBackButton = findViewById(R.id.mb_player_episode_select_back_button)
        mBackButton.setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }

        mRecyclerView = findViewById(R.id.mb_player_episode_select_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.addItemDecoration(ItemOffsetDecoration(this, R.dimen.margin_padding_size_small))

        mProgressView = findViewById(R.id.progressView)
    }

    private fun showLoading() {
        mProgressView.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        mProgressView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        ViewUtil.setFullScreenForActivity(this)

        // Because this runs on every resume, coming back to the screen refetches the product and
        // replaces the adapter.
        loadEpisode()
    }

    private fun loadEpisode() {
        Timber.d("Loading product detail")
        showLoading()
        MonoMaxAPI.getProductDetail(
            this,
            mProductID,
            { productElement, relatedList -> onLoadEpisodeSuccess(productElement, relatedList) },
            { message -> onLoadEpisodeFailed(message) }
        )
    }

    internal fun onLoadEpisodeSuccess(productElement: ProductElement?, relatedList: List<ProductElement>?) {
        // The API answers asynchronously, so the activity may already be closing; returning early
        // keeps the callback from touching its views.
        if (isDestroyed || isFinishing) {
            return
        }

        Timber.d("product detail loaded ")
        hideLoading()

        productElement?.let {
            // With no episode list, the spinner is already hidden and the list stays without an
            // adapter.
            val episodeList = it.episodes ?: return@let
            // The index is the position of the matching ID, e.g. IDs [11, 12, 13] with current 13
            // give index 2; with no match the index keeps its earlier value.
            var counter = 0
            for (episode in episodeList) {
                if (episode.id == mCurrentEpisodeID) {
                    mCurrentEpisodeIndex = counter
                    break
                }
                counter += 1
            }

            mRecyclerView.adapter = MBEpisodeListAdapter(
                episodeList,
                this,
                MBEpisodeListAdapterMode.Horizontal,
                mCurrentEpisodeID
            )

            // scrolls the current episode to the start of the list
            val scroller = object : LinearSmoothScroller(this) {
                // Aligns the left edge of the target item with the left edge of the horizontal
                // list.
                override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
            }

            scroller.targetPosition = mCurrentEpisodeIndex
            // The layout manager was set in initView, so the scroll runs once the new adapter is
            // attached.
            mRecyclerView.layoutManager?.startSmoothScroll(scroller)
        }
    }

    internal fun onLoadEpisodeFailed(message: String?) {
        if (isDestroyed || isFinishing) {
            return
        }

        Timber.d("product detail load failed ")
        hideLoading()

        Toast.makeText(this, R.string.product_detail_load_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onEpisodeSelect(episodeElement: EpisodeElement) {
        Timber.d("on episode select : $episodeElement")
        // Choosing the episode already playing closes without setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (episodeElement.id == mCurrentEpisodeID) {
            finish()
        } else {
            // A null availability counts as playable; only an explicit false status blocks the
            // choice.
            if (episodeElement.availability != null && !episodeElement.availability!!.status) {
                // not available
                Timber.d("Episode not available")
                // The toast text is the "coming" string followed by the formatted availability
                // start.
                val expireDateString = this.getString(R.string.coming) + " ${Utils.formatExpireDate(episodeElement.availability?.start ?: "")}"
                runOnUiThread {
                    Toast.makeText(this, expireDateString, Toast.LENGTH_SHORT).show()
                }
            } else {
                Timber.d("On episode select id : ${episodeElement.id}")

                val intent = Intent()
                intent.putExtra(kSelectedEpisodeID, episodeElement.id)

                // The resume position is the second component of the episode's progress, or 0 if
                // there is no progress.
                val progress = episodeElement.progress
                if (progress != null) {
                    intent.putExtra(kPlaybackPosition, progress.second)
                } else {
                    intent.putExtra(kPlaybackPosition, 0)
                }

                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }
}
