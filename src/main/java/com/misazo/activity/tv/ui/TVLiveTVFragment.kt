/*
 * Shows the live TV page of a Leanback browse screen as a vertical grid with a single row of
 * channel poster cards fetched from the API. onViewCreated sets up the grid and starts the load
 * with the spinner visible, and the success or failure callback then hides it; on success the
 * channels become a ListRow that is bridged into the grid. Clicking a card logs a tracker event
 * and opens the live player with that channel's HLS link. The browse fragment reaches this page
 * through an inner MainFragmentAdapter that turns scaling off and forwards the entrance transition
 * state.
 */
package com.misazo.activity.tv.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.VerticalGridView

import com.misazo.activity.R
import com.misazo.activity.api.MonoMaxAPI
import com.misazo.activity.api.model.LiveHomeChannel
import com.misazo.activity.tv.presenter.ChannelPosterCardPresenter
import com.misazo.activity.tv.presenter.ChannelPosterCardPresenterDelegate
import com.misazo.activity.tv.presenter.MovieListRowPresenter
import com.misazo.activity.util.MonoTracker
import com.misazo.activity.util.MonoTrackerAction
import com.misazo.activity.util.MonoTrackerCategory

import timber.log.Timber

class TVLiveTVFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider, ChannelPosterCardPresenterDelegate {

    private lateinit var mLoadingIndicator : ProgressBar
    private lateinit var mVerticalGridView : VerticalGridView
    /**
     * Created when the fragment is constructed, before any view exists, so getMainFragmentAdapter
     * can return it at any time.
     */
    internal val mMainFragmentAdapter = TVLiveTVFragmentAdapter(this)
    /**
     * Holds the last value given to setEntranceTransitionState; it starts as true and is applied
     * again in onViewCreated.
     */
    internal var mEntranceTransitionState = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tv_live_tv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mVerticalGridView = view.findViewById(R.id.tv_live_vertical_grid_view)
        mLoadingIndicator = view.findViewById(R.id.tv_live_loading_progress_bar)

        // Low-edge alignment with a 0 px offset at 40 percent places the focused row 40 percent
        // down the grid's height.
        mVerticalGridView.setWindowAlignment(VerticalGridView.WINDOW_ALIGN_LOW_EDGE)
        mVerticalGridView.setWindowAlignmentOffset(0)
        mVerticalGridView.setWindowAlignmentOffsetPercent(40f)
        Timber.d("default spacing : ${mVerticalGridView.getVerticalSpacing()}")
        mVerticalGridView.setVerticalSpacing(20)
        // Lets children draw past the grid's bounds instead of being cut off at its edges.
        mVerticalGridView.setClipChildren(false)

        setEntranceTransitionState(mEntranceTransitionState)

        loadChannel()
    }

    private fun showLoading(){
        mLoadingIndicator.setVisibility(View.VISIBLE)
    }

    private fun hideLoading(){
        mLoadingIndicator.setVisibility(View.GONE)
    }

    private fun loadChannel(){
        Timber.d("Loading channel ")

        showLoading()

        val context = requireContext()
        // Both callbacks are passed as function references and may run after the screen is gone,
        // so each one checks the activity before touching views.
        MonoMaxAPI.getLiveTVHome(context, ::onLoadChannelSuccess, ::onLoadChannelFailed)
    }

    private fun onLoadChannelSuccess(liveHomeChannelList:List<LiveHomeChannel>?){
        // only adds it if the activity is not finishing
        if (activity == null || (activity?.isFinishing == true)) {
            return
        }

        // If the activity is gone, neither callback reaches this point, so the spinner stays as it
        // is.
        hideLoading()

        Timber.d("Load channel success :  : $liveHomeChannelList")

        // A null list and an empty list are handled the same way: a toast is shown and no row is
        // built.
        if( liveHomeChannelList.isNullOrEmpty() ) {
            Timber.d("no channel data")
            Toast.makeText(requireContext(), R.string.general_load_failed, Toast.LENGTH_SHORT).show()
            return
        }

        val rowsPresenter = MovieListRowPresenter()
        var rowsAdapter : ArrayObjectAdapter = ArrayObjectAdapter(rowsPresenter)

        val headerTitle = getString(R.string.title_live_tv)

        // The width dimension is passed for both size arguments. The last argument is this
        // fragment, which receives the selection and click callbacks.
        val cardSelectedPresenter = ChannelPosterCardPresenter(requireActivity(),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            this)
        var rowItemsAdapter = ArrayObjectAdapter(cardSelectedPresenter)
        liveHomeChannelList.forEach {
            rowItemsAdapter.add(it)
        }

        val headerItem = HeaderItem(headerTitle)
        // All channels go into one row with id 0, kept in the order the API returned them.
        rowsAdapter.add(ListRow(0, headerItem, rowItemsAdapter))

        // Wraps the row adapter so the grid can render each ListRow through MovieListRowPresenter.
        val adapter = ItemBridgeAdapter(rowsAdapter)

        mVerticalGridView.setAdapter(adapter)
        // Gives the grid focus so the D-pad works as soon as the row appears.
        mVerticalGridView.requestFocus()
    }

    private fun onLoadChannelFailed(errCode:Int, errMessage:String){
        // only adds it if the activity is not finishing
        if (activity == null || (activity?.isFinishing == true)) {
            return
        }

        hideLoading()

        Timber.d("Failed to get live tv : $errCode , message :$errMessage")
        // Uses a different message from the empty-list case on success.
        Toast.makeText(
            requireContext(),
            R.string.mb_live_no_program,
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onChannelSelected(homeChannel: LiveHomeChannel?) {
        Timber.d("Channel selected : $homeChannel")
    }

    override fun onChannelClicked(homeChannel: LiveHomeChannel?) {
        Timber.d("Channel clicked : $homeChannel")

        try {
            // When homeChannel is null, the chain evaluates to null and toString gives the text
            // "null".
            val channelId = homeChannel?.id.toString()
            Timber.d("Logging live tv watch , channel id : $channelId")
            // The try block keeps a tracking failure from stopping playback.
            MonoTracker.log(requireActivity(), MonoTrackerCategory.Player, MonoTrackerAction.LiveTVWatched, channelId)
        }catch (e:Exception){
            Timber.d("Error while logging live tv watched")
        }

        val playVideo = Intent(requireContext(), TVLivePlayerActivity::class.java)
        // The extra is null if any link in the chain is missing, and the player is still started.
        playVideo.putExtra(TVLivePlayerActivity.kStreamUrl, homeChannel?.streams?.hls?.default?.link)
        startActivity(playVideo)
    }

    fun setEntranceTransitionState(state: Boolean) {
        mEntranceTransitionState = state
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }

    inner class TVLiveTVFragmentAdapter
    internal constructor(fragment: TVLiveTVFragment) :
        BrowseSupportFragment.MainFragmentAdapter<TVLiveTVFragment>(fragment) {

        init {
            // Scaling is disabled, so the browse fragment does not resize this page.
            setScalingEnabled(false)
        }

        // Forwards the call to the wrapped fragment, which only stores the value.
        override fun setEntranceTransitionState(state: Boolean) {
            (getFragment() as TVLiveTVFragment).setEntranceTransitionState(state)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
