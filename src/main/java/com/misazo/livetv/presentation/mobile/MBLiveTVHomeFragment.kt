/*
 * Hosts the live TV home screen as Compose content inside a fragment and connects view model state
 * to dialogs. onCreateView first starts observing the view model's error state, then passes the
 * view model and two callbacks to MBLiveTVHomeScreen: one for full-screen playback and one for
 * stream error dialogs. The observer shows a shared loading dialog while loading and hides it on
 * success or failure. A failure either opens an error dialog or resumes the stream. The stream
 * also resumes when that dialog is dismissed or the tab is selected, and is removed when the tab
 * is deselected.
 */
package com.misazo.livetv.presentation.mobile

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import com.misazo.data.network.model.ResultState
import com.misazo.livetv.R
import com.misazo.livetv.presentation.mobile.screen.MBLiveTVHomeScreen
import com.misazo.player.presentation.mobile.MBMonomaxPlayerActivity
import com.misazo.player.presentation.mobile.component.dialog.PlayerErrorDialog
import com.misazo.player.presentation.mobile.component.dialog.model.StreamErrorType
import com.misazo.ui.compose.theme.MonomaxTheme
import com.misazo.ui.xml.ErrorAlertDialog
import org.koin.androidx.viewmodel.ext.android.viewModel

class MBLiveTVHomeFragment : Fragment(), ErrorAlertDialog.OnErrorDialogListener {

    private val viewModel: LiveTVHomeViewModel by viewModel()

    /**
     * Built on first access, so requireContext runs only once the fragment is attached; the one
     * dialog is reused for every loading cycle.
     */
    private val loadingDialog by lazy { createLoadingDialog() }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        observerError()

        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner is destroyed
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MonomaxTheme {
                    Scaffold(Modifier.fillMaxSize()) { innerPadding ->
                        MBLiveTVHomeScreen(
                            modifier = Modifier.padding(innerPadding),
                            viewModel = viewModel,
                            openFullScreen = {
                                MBMonomaxPlayerActivity.startPlayer(
                                    requireContext(),
                                    viewModel.getPlayerModel()
                                )
                            },
                            openStreamErrorDialog = {
                                openPlayerAlertDialog(it)
                            },
                        )
                    }
                }
            }
        }
    }

    private fun observerError() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so a recreated view
        // registers a fresh observer instead of stacking them.
        viewModel.errorState.observe(viewLifecycleOwner) { result ->
            when (result) {
                is ResultState.Success -> {
                    loadingDialog.hide()
                }

                is ResultState.Failed -> {
                    loadingDialog.hide()
                    // A failure without an error body shows nothing and resumes playback at once;
                    // with a body, resumption waits until onErrorDialogDismiss.
                    val error = result.errorModel.body?.error
                    if (error != null) {
                        ErrorAlertDialog(error, this)
                            .show(childFragmentManager, "CommonErrorAlertDialog")
                    } else {
                        viewModel.resumeStream()
                    }
                }

                is ResultState.Loading -> {
                    loadingDialog.show()
                }
            }
        }
    }

    /**
     * The transparent window background leaves only the progress layout visible, and because it
     * cannot be cancelled it stays up until a Success or Failed result hides it.
     */
    private fun createLoadingDialog(): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
            .setView(R.layout.progress_dialog_view)
            .setCancelable(false)

        return alertDialogBuilder.create()
            .apply { window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onDestroyView() {
        // dismiss removes the dialog window, whereas hide only makes it invisible, so this runs
        // before the view is torn down.
        loadingDialog.dismiss()
        super.onDestroyView()
    }

    /**
     * Reached through the listener that observerError passes as this to ErrorAlertDialog.
     */
    override fun onErrorDialogDismiss() {
        viewModel.resumeStream()
    }

    fun onTabDeSelected() {
        // Stops the stream while the tab is not shown; onTabSelected restarts it through
        // resumeStream.
        viewModel.removeStream()
    }

    fun onTabSelected() {
        viewModel.resumeStream()
    }

    fun openPlayerAlertDialog(model: StreamErrorType.Dialog) {
        PlayerErrorDialog(model).show(
            childFragmentManager,
            "CommonErrorAlertDialog"
        )
    }
}
