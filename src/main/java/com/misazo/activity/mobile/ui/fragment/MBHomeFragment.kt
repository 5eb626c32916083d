/*
 * Reads which of three feeds to show from its arguments. It uses DataCache's response when the
 * cache does not ask for a refresh; otherwise it calls the matching MonoMaxAPI feed, writes the
 * answer back to DataCache and renders it. Rendering rearranges the sections through
 * HomeResponseFilter and installs a new MBPosterHomeAdapter each time. Taps return through
 * MBPosterHomeDelegate and open either the product detail or the grid list, both with the same
 * slide-in and scale-down transition.
 */
package com.misazo.activity.mobile.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.HomeItem
import com.misazo.activity.api.model.HomeResponse
import com.misazo.activity.cache.DataCache
import com.misazo.activity.mobile.ui.activity.MBMovieGridListActivity
import com.misazo.activity.mobile.ui.activity.MBMovieGridListActivityMode
import com.misazo.activity.mobile.ui.activity.MBProductDetailActivity
import com.misazo.activity.mobile.ui.adapter.MBPosterHomeAdapter
import com.misazo.activity.mobile.ui.adapter.MBPosterHomeDelegate
import com.misazo.activity.util.HomeResponseFilter
import timber.log.Timber

/**
 * One of the main screen's feed tabs: home, movies or series. It shows the feed the splash
 * preloaded into DataCache while that is fresh, and loads it again when stale or on pull to refresh.
 */
class MBHomeFragment : Fragment(), MBPosterHomeDelegate {

    companion object {
        /**
         * Argument key under which the mode's ordinal is stored.
         */
        private const val kMode = "MBHomeFragmentMode"

        /**
         * The mode is saved by ordinal, so reordering MBHomeFragmentMode's constants changes which
         * feed an already saved fragment restores to.
         */
        fun newInstance(mode: MBHomeFragmentMode) = MBHomeFragment().apply {
            arguments = Bundle().apply { putInt(kMode, mode.ordinal) }
        }
    }

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Read from the arguments on every access; with no arguments the ordinal falls back to 0, the
     * home feed.
     */
    private val mode: MBHomeFragmentMode
        get() = MBHomeFragmentMode.values()[arguments?.getInt(kMode) ?: 0]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mb_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSwipeRefreshLayout = view.findViewById(R.id.mb_home_swipe_refresh_layout)
        mRecyclerView = view.findViewById(R.id.mb_home_recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        mSwipeRefreshLayout.setOnRefreshListener { loadFeed() }
        // takeUnless yields null when the cache asks for a refresh, and any null result sends the
        // fragment to loadFeed instead of showFeed.
        val cached = when (mode) {
            MBHomeFragmentMode.MBHomeFragmentModeHome -> DataCache.homeResponse.takeUnless { DataCache.shouldRefreshHome() }
            MBHomeFragmentMode.MBHomeFragmentModeMovie -> DataCache.homeMovieResponse.takeUnless { DataCache.shouldRefreshHomeMovieResponse() }
            MBHomeFragmentMode.MBHomeFragmentModeSeries -> DataCache.homeSeriesResponse.takeUnless { DataCache.shouldRefreshHomeSeriesResponse() }
        }
        if (cached != null) showFeed(cached) else loadFeed()
    }

    private fun loadFeed() {
        // Returns without loading when the fragment has no context, that is, when it is not
        // attached.
        val context = context ?: return
        // The spinner is turned on for the first load as well as for pull to refresh; showFeed or
        // onLoadFailed turns it off.
        mSwipeRefreshLayout.isRefreshing = true
        when (mode) {
            // Each success callback writes DataCache before calling showFeed. The cache is
            // therefore updated even when the fragment has left by the time the answer arrives and
            // showFeed returns early.
            MBHomeFragmentMode.MBHomeFragmentModeHome -> MonoMaxAPI.getHomeFeed(context, {
                DataCache.homeResponse = it
                showFeed(it)
            }, ::onLoadFailed)
            MBHomeFragmentMode.MBHomeFragmentModeMovie -> MonoMaxAPI.getHomeMovieFeed(context, {
                DataCache.homeMovieResponse = it
                showFeed(it)
            }, ::onLoadFailed)
            MBHomeFragmentMode.MBHomeFragmentModeSeries -> MonoMaxAPI.getHomeSeriesFeed(context, {
                DataCache.homeSeriesResponse = it
                showFeed(it)
            }, ::onLoadFailed)
        }
    }

    private fun showFeed(homeResponse: HomeResponse) {
        // An answer can arrive after the fragment was detached; isAdded keeps it from touching the
        // UI then.
        if (!isAdded) return
        mSwipeRefreshLayout.isRefreshing = false
        // The result is read with ?., so a null from reArrangeHomeSectionList gives the adapter
        // null data.
        val arranged = HomeResponseFilter.reArrangeHomeSectionList(homeResponse)
        // The last flag is true only on the home tab.
        mRecyclerView.adapter = MBPosterHomeAdapter(arranged?.data, this, mode == MBHomeFragmentMode.MBHomeFragmentModeHome)
    }

    /**
     * Every failure is logged, even after detach; the spinner and the toast are touched only while
     * attached.
     */
    private fun onLoadFailed(code: Int, message: String) {
        Timber.d("Home feed failed, code : $code, message : $message")
        if (!isAdded) return
        mSwipeRefreshLayout.isRefreshing = false
        Toast.makeText(requireContext(), R.string.general_load_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onHomeItemSelect(homeItem: HomeItem) {
        // Items with no id are ignored.
        homeItem.id?.let { onProductIDSelect(it) }
    }

    override fun onProductIDSelect(productID: Int) {
        startActivity(Intent(requireContext(), MBProductDetailActivity::class.java).putExtra("kProductID", productID))
        activity?.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }

    /** Opens the grid of a section's "view all": a tag, a category, an origin and genre, or a person. */
    override fun onViewAllSelect(page: String, value: String, titleName: String, titleType: String, genre: String, origin: String) {
        val intent = Intent(requireContext(), MBMovieGridListActivity::class.java)
        intent.putExtra(MBMovieGridListActivity.kTitleName, titleName)
        // Matching ignores case, so "Tag" and "TAG" both open the tag list. Any other page,
        // including an empty one, opens the origin-and-genre list. For people, titleName serves as
        // both the screen title and the person's name, and value becomes the slug.
        when (page.lowercase()) {
            "tag" -> intent.putExtra(MBMovieGridListActivity.kMode, MBMovieGridListActivityMode.TagListMode.value)
                .putExtra(MBMovieGridListActivity.kTagName, value)
            "category" -> intent.putExtra(MBMovieGridListActivity.kMode, MBMovieGridListActivityMode.CategoryListMode.value)
                .putExtra(MBMovieGridListActivity.kCategoryName, value)
            "people" -> intent.putExtra(MBMovieGridListActivity.kMode, MBMovieGridListActivityMode.PeopleListMode.value)
                .putExtra(MBMovieGridListActivity.kPeopleName, titleName)
                .putExtra(MBMovieGridListActivity.kPeopleSlug, value)
            else -> intent.putExtra(MBMovieGridListActivity.kMode, MBMovieGridListActivityMode.OriginGenreListMode.value)
                .putExtra(MBMovieGridListActivity.kProductType, titleType)
                .putExtra(MBMovieGridListActivity.kGenreName, genre)
                .putExtra(MBMovieGridListActivity.kOriginName, origin)
        }
        startActivity(intent)
        activity?.overridePendingTransition(R.anim.slide_in_enter, R.anim.scale_down)
    }
}
