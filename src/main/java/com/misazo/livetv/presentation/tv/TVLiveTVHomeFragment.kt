/*
 * Shows live TV channels as poster cards in a Leanback browse screen and opens the player when one
 * is picked. Once the view exists, a poster card presenter is wired through an ArrayObjectAdapter
 * and an ItemBridgeAdapter into a seven-column VerticalGridView. The view model's home state is
 * then collected and a load is requested. Loading shows a progress bar, success appends each
 * channel to the row adapter, and an empty list or a failure opens an error dialog. Card clicks
 * come back through the presenter delegate, which logs the channel and starts the player activity.
 */
package com.misazo.livetv.presentation.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import com.misazo.data.eventtracker.Event2Tracker
import com.misazo.data.network.model.ErrorModel
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.R
import com.misazo.livetv.domain.model.LiveTVHomeUiModel
import com.misazo.livetv.presentation.tv.presenter.LiveTVPosterCardPresenter
import com.misazo.livetv.presentation.tv.presenter.LiveTVPosterCardPresenterDelegate
import com.misazo.player.presentation.tv.player.TVMonomaxPlayerActivity
import com.misazo.player.presentation.tv.player.model.PlayerOptions
import com.misazo.ui.xml.TVMessageDialogFragment
import com.misazo.ui.xml.TVMessageDialogFullScreenFragment
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class TVLiveTVHomeFragment : Fragment(), BrowseSupportFragment.MainFragmentAdapterProvider, LiveTVPosterCardPresenterDelegate {

    private val viewModel by viewModel<TVLiveTVHomeViewModel>()

    lateinit var bridgeAdapter: ItemBridgeAdapter
    lateinit var currentRow: ArrayObjectAdapter
    var isDisplayLogo: Boolean = false

    private lateinit var mLoadingProgressBar: ProgressBar
    private lateinit var mVerticalGridView: VerticalGridView

    /**
     * Created with the fragment, so getMainFragmentAdapter hands the browse host the same instance
     * on every call.
     */
    private val mMainFragmentAdapter = TVLiveTVHomeFragmentAdapter(this)

    private val event2Tracker: Event2Tracker by inject()

    /**
     * Starts at 0 and, after a click, holds the clicked channel's id, which may be null.
     */
    var currentChannelId: Int? = 0

    inner class TVLiveTVHomeFragmentAdapter(fragment: TVLiveTVHomeFragment) :
        BrowseSupportFragment.MainFragmentAdapter<TVLiveTVHomeFragment>(
            fragment
        ) {
        init {
            // Asks the browse host not to scale this fragment's content.
            setScalingEnabled(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.fragment_tv_live_tv_home,
            container,
            false,
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mLoadingProgressBar = view.findViewById(R.id.tv_live_loading_progress_bar)
        mVerticalGridView = view.findViewById(R.id.tv_live_vertical_grid_view)
        // Must run before setupVerticalGridView, which starts collecting results; onLoadSuccess
        // writes into currentRow, which is only initialized here.
        setupData()
        setupVerticalGridView()
    }

    private fun setupData() {
        Timber.d("setup data")
        // Passing this fragment as the delegate routes card clicks to onClicked.
        val presenter = LiveTVPosterCardPresenter(
            requireActivity(),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            resources.getDimensionPixelSize(R.dimen.tv_poster_card_width),
            this,
        )
        currentRow = ArrayObjectAdapter(presenter)
        bridgeAdapter = ItemBridgeAdapter(currentRow)
        mVerticalGridView.adapter = bridgeAdapter
    }

    private fun setupVerticalGridView() {
        // With the low edge and a zero pixel offset, the focused row is kept 40 percent of the way
        // down the grid.
        mVerticalGridView.setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
        mVerticalGridView.setWindowAlignmentOffset(0)
        mVerticalGridView.setWindowAlignmentOffsetPercent(40f)
        Timber.d("default spacing : ${mVerticalGridView.verticalSpacing}")
        mVerticalGridView.setVerticalSpacing(20)
        mVerticalGridView.clipChildren = false

        // num of column for each row
        mVerticalGridView.setNumColumns(7)

        // Collection begins before the load is requested, so the states that the load emits reach
        // this collector.
        observeViewModel()

        viewModel.loadLiveTVHome()
    }

    override fun onClicked(homeChannel: LiveTVHomeUiModel?) {
        // A null channel is logged as id 0, but the player is opened with -1 through the
        // currentChannelId fallback.
        event2Tracker.logLiveTvWatched(homeChannel?.id ?: 0)
        isDisplayLogo = homeChannel?.isDisplayLogo ?: false
        currentChannelId = homeChannel?.id
        // On a nullable value, toString yields the text "null" when title or description is
        // missing.
        val playerOptions = PlayerOptions(
            homeChannel?.title.toString(),
            homeChannel?.description.toString(),
            homeChannel?.isDisplayLogo ?: false,
        )
        TVMonomaxPlayerActivity.startTVSportPlayerActivity(requireContext(), currentChannelId ?: -1, "liveTV", playerOptions)
    }

    private fun observeViewModel() {
        // Tied to the view lifecycle, so collection stops when the view is destroyed. A recreated
        // view starts a fresh collection into a fresh currentRow.
        viewLifecycleOwner.lifecycleScope.launch {
            // States other than Loading, Success and Failed are ignored.
            viewModel.homeState.collect { state ->
                when (state) {
                    is ResultState.Loading -> showLoading()
                    is ResultState.Success -> onLoadSuccess(state.response)
                    is ResultState.Failed -> onLoadFailed(state.errorModel)
                    else -> Unit
                }
            }
        }
    }

    internal fun onLoadSuccess(response: List<LiveTVHomeUiModel>?) {
        hideLoading()
        Timber.d("Live TV response  =====> $response")

        // The progress bar is hidden first. After that, nothing is added and no dialog is shown
        // while the fragment is detached or its activity is finishing or destroyed.
        if (!isAdded || (activity != null && activity!!.isFinishing) ||
            (activity != null && activity!!.isDestroyed)
        ) {
            return
        }

        when {
            response != null && response.isNotEmpty() -> {
                // Items are appended, not replaced, so a second Success on the same view adds its
                // channels after the existing ones.
                for (item in response) {
                    currentRow.add(item)
                }
            }
            else -> {
                // unexpected error
                val errorMessage = getString(com.misazo.player.R.string.general_error_message)
                val errorTitle = ""
                // Both a null list and an empty list end here, with the general error message and
                // an empty title.
                TVMessageDialogFullScreenFragment(errorMessage, errorTitle, "", "", true).show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
            }
        }
    }

    internal fun onLoadFailed(errorModel: ErrorModel) {
        hideLoading()

        if (!isAdded || (activity != null && activity!!.isFinishing) ||
            (activity != null && activity!!.isDestroyed)
        ) {
            return
        }

        val errorBody = errorModel.body?.error
        Timber.d("Live TV onLoadFailed errorBody  =====> $errorBody")
        // A server error body is shown in the dialog with an image. Without one, the full-screen
        // disconnect dialog is shown.
        errorBody?.let {
            TVMessageDialogFragment(mIsShowImage = true, errorBody = it).show(parentFragmentManager, "TVMessageDialogFragment")
        } ?: kotlin.run {
            val errorMessage = getString(com.misazo.player.R.string.disconnect_title)
            val errorTitle = getString(com.misazo.player.R.string.disconnect_description)
            TVMessageDialogFullScreenFragment(errorMessage, errorTitle, "", "", true).show(parentFragmentManager, "TVMessageDialogFullScreenFragment")
        }
    }

    internal fun showLoading() {
        mLoadingProgressBar.visibility = View.VISIBLE
        mLoadingProgressBar.animate()
    }

    private fun hideLoading() {
        mLoadingProgressBar.visibility = View.GONE
    }

    override fun getMainFragmentAdapter(): BrowseSupportFragment.MainFragmentAdapter<*> {
        return mMainFragmentAdapter
    }
}
