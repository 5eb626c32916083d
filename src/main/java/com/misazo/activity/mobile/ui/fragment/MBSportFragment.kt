/*
 * Hosts a ComposeView whose content is chosen by the single Compose state page. Assigning page
 * from a click callback or a LiveData observer recomposes the screen. Home clicks reach
 * SportHomesViewModel through OnSportHomeClickListener; its detailResult moves page to the match
 * detail, and its streamResult starts the player.
 */
package com.misazo.activity.mobile.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.misazo.data.network.model.ResultState
import com.misazo.player.presentation.mobile.MBMonomaxPlayerActivity
import com.misazo.sport.domain.model.MatchDetailUiModel
import com.misazo.sport.presentation.mobile.screen.detail.MBMatchDetailScreen
import com.misazo.sport.presentation.mobile.screen.home.MBSportsHomeScreen
import com.misazo.sport.presentation.mobile.screen.home.OnSportHomeClickListener
import com.misazo.sport.presentation.mobile.screen.home.SportHomesViewModel
import com.misazo.sport.presentation.mobile.screen.vod.SportVODListScreen
import com.misazo.ui.compose.component.sport.home.model.SportLayoutType
import com.misazo.ui.compose.theme.MonomaxTheme
import com.misazo.ui.model.sport.Event2TrackDataModel
import com.misazo.ui.model.sport.MatchStatus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The main screen's sport tab: the sport home, and from it a match's detail or a row's videos,
 * back to the home with the back key; a match's or a video's stream opens the player.
 * MBMainActivity creates it but shows it in no tab yet.
 */
class MBSportFragment : Fragment(), OnSportHomeClickListener {

    /**
     * Home is a singleton object, so page != Page.Home is true exactly on the two sub-pages.
     */
    private sealed class Page {
        object Home : Page()
        data class MatchDetail(val model: MatchDetailUiModel) : Page()
        data class Videos(val vodType: String?) : Page()
    }

    private val viewModel: SportHomesViewModel by viewModel()
    /**
     * This state lives on the fragment, not in the view model, so a new fragment instance starts
     * again at Home.
     */
    private var page: Page by mutableStateOf(Page.Home)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Observers are registered with viewLifecycleOwner, so each new view gets its own and they
        // stop with it. Only Success results act: a detail with a null response is ignored, while
        // the stream response goes to startPlayer as it is.
        viewModel.detailResult.observe(viewLifecycleOwner) { result ->
            if (result is ResultState.Success) result.response?.let { page = Page.MatchDetail(it) }
        }
        viewModel.streamResult.observe(viewLifecycleOwner) { result ->
            if (result is ResultState.Success) MBMonomaxPlayerActivity.startPlayer(requireContext(), result.response)
        }
        return ComposeView(requireContext()).apply {
            // Disposes the composition together with the fragment's view rather than with the
            // window.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MonomaxTheme {
                    Scaffold(Modifier.fillMaxSize()) { innerPadding ->
                        BackHandler(enabled = page != Page.Home) { page = Page.Home }
                        // The detail screen's callback feeds getLiveStream and a video's click
                        // feeds getVODPlayback; both answers come back through streamResult. Only
                        // the home and the video list get the scaffold's inner padding.
                        when (val shown = page) {
                            Page.Home -> MBSportsHomeScreen(
                                modifier = Modifier.padding(innerPadding),
                                viewModel = viewModel,
                                onSportHomeClickListener = this@MBSportFragment
                            )
                            is Page.MatchDetail -> MBMatchDetailScreen(shown.model) { viewModel.getLiveStream(it) }
                            is Page.Videos -> SportVODListScreen(
                                modifier = Modifier.padding(innerPadding),
                                vodType = shown.vodType,
                                onCLickItem = { viewModel.getVODPlayback(it) }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Banner taps are only logged; index and page go unused. The page parameter hides the
     * fragment's page property here, so this.page is needed to change the shown page.
     */
    override fun onClickBanner(index: Int, page: String, trackData: Event2TrackDataModel?) {
        viewModel.trackLogSportHomeItemClicked(trackData)
    }

    override fun onClickItem(id: Int, layoutType: SportLayoutType, status: MatchStatus?, trackData: Event2TrackDataModel?) {
        viewModel.trackLogSportHomeItemClicked(trackData)
        // VOD rows go straight to playback; every other layout type loads the match detail, whose
        // Success then switches page.
        if (layoutType == SportLayoutType.VOD) viewModel.getVODPlayback(id) else viewModel.getMatchDetail(id)
    }

    /**
     * A null contentType is passed to the video list unchanged; title goes unused.
     */
    override fun onClickSeeMore(contentType: String?, title: String) {
        page = Page.Videos(contentType)
    }
}
