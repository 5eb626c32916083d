/*
 * Shows a TV screen with either a product's episodes or its related products, chosen by boolean
 * intent extras. The lists arrive as JSON array strings that Gson parses, and each list is drawn
 * as one Leanback ListRow in a VerticalGridView under a banner loaded by Glide. setupUI must run
 * before setupData, because setupData loads the banner into a view that setupUI finds. setupData
 * sets mMode, and onCreate uses mMode to pick the render method. Selecting an episode with an id
 * returns that id as the activity result code and closes the screen.
 */
package com.misazo.activity.tv.ui

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.VerticalGridView
import com.bumptech.glide.Glide
import com.misazo.activity.R
import com.misazo.activity.api.model.EpisodeElement
import com.misazo.activity.api.model.ProductElement
import com.misazo.activity.tv.presenter.CustomRowPresenter
import com.misazo.activity.tv.presenter.EpisodePresenter
import com.misazo.activity.tv.presenter.EpisodePresenterDelegate
import com.misazo.activity.tv.presenter.RelatedProductCardPresenter
import com.google.gson.Gson
import timber.log.Timber

class TVSubListActivity : Activity() {
    companion object {
        const val REQUEST_CODE = 44444
        var kEpisodeListJsonString = "kEpisodeListJsonString"
        var kRelatedListJsonString = "kRelatedListJsonString"
        var kModeRelatedList = "kTVRelatedModeRelatedList"
        var kModeEpisodeList = "kTVRelatedModeEpisodeList"
        var kProductId = "kProductId"
        var kBannerUrl = "EpisodeListBannerUrlKey"
        var kCollectionListJsonString = "kCollectionListJsonString"
        var kCollectionName = "kCollectionName"

        val TAG = TVSubListActivity::class.java.simpleName
    }

    lateinit var mBannerImageView: ImageView
    lateinit var mVerticalGridView: VerticalGridView
    lateinit var mTitleTextView: TextView
    var mBannerUrl: String? = null
    var mProductId: Int = 0

    /**
     * Stays null when neither mode extra is true. onCreate then takes the related branch, where
     * mRelatedList is still null, so only the empty-list toast appears.
     */
    var mMode: TVRelatedListActivityMode? = null

    var mEpisodeListString: String? = null
    var mRelatedListString: String? = null

    var mEpisodeList: List<EpisodeElement>? = null
    var mRelatedList: List<ProductElement>? = null

    var mEpisodePresenterDelegate: EpisodePresenterDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_sub_list)

        setupUI()
        setupData()

        // Any mode other than the episode mode, including null, goes to renderRelatedList.
        if (mMode == TVRelatedListActivityMode.ModeEpisodeList) {
            renderEpisodeList()

        } else {
            renderRelatedList()
        }
    }

    private fun setupUI() {
        Timber.d("Setting up ui()")

        mBannerImageView = findViewById(R.id.tv_sub_list_main_banner)
        mVerticalGridView = findViewById(R.id.tv_sub_list_vertical_grid_view)
        mTitleTextView = findViewById(R.id.tv_sub_list_title_text_view)
        // Lets child views draw past the grid's bounds instead of being clipped.
        mVerticalGridView.setClipChildren(false)

    }

    private fun setupData() {
        Timber.d("Setup data")
        val intent = intent
        // Defaults to 0 when the extra is absent. The value is only passed on to EpisodePresenter.
        mProductId = intent.getIntExtra(kProductId, 0)

        mBannerUrl = intent.getStringExtra(kBannerUrl)
        // If loading fails, the view shows the black color resource instead.
        Glide.with(this)
                .load(mBannerUrl)
                .error(R.color.black)
                .into(mBannerImageView)
        Timber.d("banner url : " + mBannerUrl)

        val isRelated = intent.getBooleanExtra(kModeRelatedList, false)
        val isEpisodeList = intent.getBooleanExtra(kModeEpisodeList, false)
        if (isRelated) {
            mMode = TVRelatedListActivityMode.ModeRelated
        }
        // If both flags are true, episode mode wins because it is assigned second.
        if (isEpisodeList) {
            mMode = TVRelatedListActivityMode.ModeEpisodeList
        }
        Timber.d("banner url : " + mBannerUrl)

        if (mMode == TVRelatedListActivityMode.ModeEpisodeList) {
            // The raw string is kept as well, because EpisodePresenter receives it along with the
            // parsed list.
            mEpisodeListString = intent.getStringExtra(kEpisodeListJsonString)
            Timber.d("episode list string : " + mEpisodeListString)
            val jsonArray = Gson().fromJson(mEpisodeListString, Array<EpisodeElement>::class.java)
            mEpisodeList = jsonArray.asList()
            Timber.d("episode list : " + mEpisodeList)

        } else if (mMode == TVRelatedListActivityMode.ModeRelated) {
            mRelatedListString = intent.getStringExtra(kRelatedListJsonString)

            Timber.d("Related list strign : " + mRelatedListString)
            val jsonArray = Gson().fromJson(mRelatedListString, Array<ProductElement>::class.java)
            // Gson returns null for a null string, so the safe call leaves mRelatedList null, and
            // renderRelatedList treats that as empty.
            mRelatedList = jsonArray?.asList()
            Timber.d("Related list : " + mRelatedList)
        }

    }

    private fun renderEpisodeList() {
        // An empty list returns before an adapter is set, so the grid stays blank and the title
        // keeps its layout value. runOnUiThread runs the toast at once here because onCreate is
        // already on the main thread.
        if (mEpisodeList == null || mEpisodeList?.size == 0) {
            Timber.d("episode list is null or empty")
            runOnUiThread { Toast.makeText(this, "Episode list is empty", Toast.LENGTH_SHORT).show() }
            return
        }

        // Finds the episode with the greatest progress.updated_at and passes its index to
        // CustomRowPresenter. Values are compared as strings, so for updated_at values null, "b",
        // "a" the loop picks index 1. Because the comparison is strict, the first of equal values
        // is kept. If no episode has progress, the index stays 0.
        var maxUpdated: String? = null
        var defaultPosition = 0
        var i = 0
        for (episodeElement in mEpisodeList!!) {
            if (episodeElement.progress?.updated_at != null &&
                    (maxUpdated == null || episodeElement.progress!!.updated_at.compareTo(maxUpdated) > 0)
            ) {
                maxUpdated = episodeElement.progress!!.updated_at
                defaultPosition = i
            }
            i++
        }

        mTitleTextView.setText(R.string.tv_detail_episode_list)

        val rowPresner = CustomRowPresenter(defaultPosition)
        val rowAdapter = ArrayObjectAdapter(rowPresner)

        // The delegate is created once and reused. A non-null id is converted to Int and set as
        // the result code, so the caller reads the episode id from resultCode. A null id only
        // shows a toast and leaves the screen open.
        if (mEpisodePresenterDelegate == null) {
            mEpisodePresenterDelegate = object : EpisodePresenterDelegate {
                override fun onEpisodeSelect(episodeElement: EpisodeElement) {
                    Timber.d("episode select : " + episodeElement)
                    if (episodeElement.id != null) {
                        Timber.d("Returning episode id : " + episodeElement + ".id")
                        setResult(episodeElement.id!!.toInt())
                        finish()
                    } else {
                        Timber.d("Episode id is null")
                        Toast.makeText(this@TVSubListActivity, "Can't play this episode , id is null", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        val episodePresenter = EpisodePresenter(
            this@TVSubListActivity
            , mEpisodePresenterDelegate
            , mProductId
            , mEpisodeListString
            , resources.getDimensionPixelSize(R.dimen.tv_episode_card_width)
            , resources.getDimensionPixelSize(R.dimen.tv_episode_card_height)
        )

        // Each episode becomes one card in a single horizontal row.
        val mRowsAdapter = ArrayObjectAdapter(episodePresenter)
        for (episodeElement in mEpisodeList!!) {
            mRowsAdapter.add(episodeElement)
        }

        // rowAdapter holds just this one ListRow with id 0. ItemBridgeAdapter then binds its row
        // presenter to the vertical grid.
        rowAdapter.add(
            ListRow(
                0
                , HeaderItem(
                    getString(
                        R.string.tv_detail_episode_list
                    )
                )
                , mRowsAdapter
            )
        )

        val adapter = ItemBridgeAdapter(rowAdapter)

        mVerticalGridView.setAdapter(adapter)
    }

    private fun renderRelatedList() {
        Timber.d("render related list")
        if (mRelatedList == null || mRelatedList?.size == 0) {
            Timber.d("related is null or empty")
            runOnUiThread { Toast.makeText(this, "Related list is empty", Toast.LENGTH_SHORT).show() }
            return
        }


        mTitleTextView.setText(R.string.tv_detail_related_list)

        // Create adapter for related list
        val rowAdapter = ArrayObjectAdapter(ListRowPresenter())
        // Card width and height come from dimension resources.
        val mRowPresenter = RelatedProductCardPresenter(
            this@TVSubListActivity
            , resources.getDimensionPixelSize(R.dimen.tv_poster_card_width)
            , resources.getDimensionPixelSize(R.dimen.tv_poster_card_height)
        )

        val mRowsAdapter = ArrayObjectAdapter(mRowPresenter)
        for (product in mRelatedList!!) {
            Timber.d("current product : " + product)
            mRowsAdapter.add(product!!)
        }

        rowAdapter.add(
            ListRow(
                0
                , HeaderItem(
                    getString(
                        R.string.tv_detail_related_list
                    )
                )
                , mRowsAdapter
            )
        )

        val adapter = ItemBridgeAdapter(rowAdapter)

        Timber.d("setting adapter")
        mVerticalGridView.setAdapter(adapter)

    }
}
